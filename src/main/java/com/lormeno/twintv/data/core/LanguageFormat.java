package com.lormeno.twintv.data.core;

public enum LanguageFormat {
	FORMAT_ISO_639_2B,
	FORMAT_ISO_639_2T,
	FORMAT_ISO_639_1,
	FORMAT_ISO_639_NAME//english name of the language
}
