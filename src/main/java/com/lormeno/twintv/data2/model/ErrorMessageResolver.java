/*
 * ApplicationSettings.getSystemMessage passes one of these, holding the error text, to
 * VariableParser.parseVariables.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data2.async.VariableResolver;

final class ErrorMessageResolver implements VariableResolver {
  final ApplicationSettings settings;
  final String errorMessage;

  ErrorMessageResolver(ApplicationSettings settings, String errorMessage) {
    this.settings = settings;
    this.errorMessage = errorMessage;
  }

  @Override
  public String resolve(String key) {
    // Only the key ERRORMESSAGE yields the error text, which may be null; every other key becomes
    // an empty string.
    return "ERRORMESSAGE".equals(key) ? errorMessage : "";
  }
}
