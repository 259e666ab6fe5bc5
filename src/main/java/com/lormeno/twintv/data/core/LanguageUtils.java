/*
 * Collects static helpers for text formatting, loading content and looking up language codes.
 * readContent hands a path to readSync, which picks a source by its prefix. Local files and assets
 * are read through openInputStream. https and http URLs go through Apache HttpClient with
 * StringResponseHandler, and https calls share one cookie store guarded by the class lock.
 * openInputStream can also wrap the opened stream in AES decryption keyed from the "iview.web_key"
 * setting, and unzip its first entry. convertLanguage maps codes between columns of a flat table
 * laid out in LanguageFormat order, and lookupLanguageName reads a small table of display names.
 */
package com.lormeno.twintv.data.core;

import android.util.Log;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.handlers.ErrorCode;
import com.lormeno.twintv.data2.handlers.ServiceException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class LanguageUtils {
	
	private static List requestLog = new ArrayList();
	/**
	 * Shared by every https request in readSync: read into each new client before the request and
	 * replaced afterwards, both under the LanguageUtils class lock.
	 */
	private static CookieStore cookieStore=null;
	
	/**
	 * Lowercases the string and capitalizes its first letter
	 *
	 * @param line    target string
	 * @return    Capitalized string
	 */
	public static String capitalize(String line) {

	    // For example "hELLO wORLD" becomes "Hello world"; null or empty input is returned
	    // unchanged.
	    if((line != null) && (line.length() > 0))
	    {
	      line = line.toLowerCase();
	      String firstLetter = ""+line.charAt(0);
	      line = firstLetter.toUpperCase() + line.substring(1);
	    }
	    return line;
	}
	/**
	 * Returns null when the path has none of the prefixes readSync handles; any read failure
	 * arrives as a ServiceException.
	 */
	public static String readContent(String path) throws ServiceException {
		return readSync(path);
	}
	/**
	 * Builds the client used only by the https branch of readSync, trusting the certificates in a
	 * bundled BKS store when that store can be loaded.
	 */
	private static DefaultHttpClient createHttpClient() {
		SSLSocketFactory sslFactory = null;

		try {
			KeyStore localTrustStore = KeyStore.getInstance("BKS");
			InputStream in = AndroidUtilities.getActivity().getAssets().open("mystore.bks");
			try {
	        localTrustStore.load(in, "ez24get".toCharArray());
			} finally {
				in.close();
			}
	        sslFactory = new SSLSocketFactory(localTrustStore);
		} catch(Exception e) {		
			// Any failure to open or load the bundled store falls back to the default socket
			// factory, so client creation itself does not fail here.
			sslFactory = SSLSocketFactory.getSocketFactory();
		}
		sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	    // register SSL factory for HTTPS
	    HttpParams params = new BasicHttpParams();

	    HttpConnectionParams.setSocketBufferSize(params, 8192);
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "UTF-8");
	


        // Only the https scheme on port 443 is registered, so a client built here can serve https
        // URLs only.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("https", sslFactory, 443));
       
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

	    return new DefaultHttpClient(manager, params);    
	}
	
	/**
	 * Reads the whole resource at the path into a String, decoding files and assets as UTF-8 and
	 * HTTP bodies through StringResponseHandler.
	 */
	private static String readSync(String path) throws ServiceException {
		String line=null;
		try {
			// The prefixes are tested in this order, so an https URL is taken by the https branch
			// before the looser http test; a path matching none of them leaves the result null.
			if (path.startsWith("file") || path.startsWith("assets")) {					
				InputStream is = openInputStream(path,false,false);
				Reader in = new InputStreamReader(is, "UTF-8"); 
				StringBuffer builder = new StringBuffer();
			    char[] buffer = new char[1024]; 	
			    int numRead;
			    try {
			       while ((numRead = in.read(buffer)) != -1) {
			           builder.append(buffer,0,numRead);
			       }
			    } finally { 
			       in.close();
			    } 			
				line=builder.toString();
			} else if (path.startsWith("https")) {
				Splash.logStartup("  >>>readSync-https");
				DefaultHttpClient httpclient=createHttpClient();

				// This parameter set replaces the client's, giving a 10-second connect timeout for
				// this request.
				HttpParams params = new BasicHttpParams();
				//set timouts etc. here.
				HttpConnectionParams.setSocketBufferSize(params, 8192);
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				httpclient.setParams(params);
				// The saved cookies are handed to the new client so each https call carries
				// cookies set by the previous ones.
				synchronized (LanguageUtils.class) {
					httpclient.setCookieStore(cookieStore);
				}
				Splash.logStartup("  ---readSync-https");
				// When Wi-Fi is not connected, the default-proxy parameter is set to a host built
				// from ConnRouteParams.NO_HOST.
				if (!AndroidUtilities.isWifiConnected())
				{
					HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
					httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
				}
				HttpGet httpget = new HttpGet(path);

				// A status of 300 or above surfaces as HttpResponseException from the handler and
				// is handled below.
				line=(String) httpclient.execute(httpget,new StringResponseHandler());
				// The cookie store is saved only after a successful request; when execute throws,
				// the previous store stays in place.
				synchronized (LanguageUtils.class) {
					cookieStore = httpclient.getCookieStore();
				}
				Splash.logStartup("  <<<readSync-https");
			} else if (path.startsWith("http")) {
				// Plain http uses a fresh default client each time and neither reads nor updates
				// the shared cookie store.
				DefaultHttpClient httpclient = new DefaultHttpClient();
				Splash.logStartup("  >>>readSync-http");
		        HttpGet httpget = new HttpGet(path);
				HttpParams params = new BasicHttpParams();
				//set timouts etc. here.
				HttpConnectionParams.setSocketBufferSize(params, 8192);
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				httpclient.setParams(params);				
				Splash.logStartup("  ---readSync-http");
				if (!AndroidUtilities.isWifiConnected())
				{
					HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
					httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
				}
				line=(String) httpclient.execute(httpget,new StringResponseHandler());
				Splash.logStartup("  <<<readSync-http");
			} 				
		} catch (HttpResponseException e1) {
			// HTTP errors are logged with their status and reason phrase and then rethrown as
			// ServiceException.
			Log.e("TWINTV","HttpResponseException: getStatusCode: "+e1.getStatusCode()+" , getReasonPhrase: "+e1.getReasonPhrase());
			// A 500 whose reason phrase names a session that doesn't exist is mapped to the
			// invalid-session error code, so callers can tell it apart from other server errors.
			if (e1.getStatusCode()==500
					&& e1.getReasonPhrase().startsWith("SecurityServiceException: The session with id")
					&& e1.getReasonPhrase().endsWith("doesn't exist.")) {
				throw new ServiceException(ErrorCode.SecurityServiceException_InvalidSession.getMessage());					
			} else {
				throw new ServiceException(e1.getReasonPhrase());
			}
		} catch (Exception e) {
			// Any other exception becomes a ServiceException carrying only the simple class name,
			// for example "UnknownHostException".
			e.printStackTrace();
			throw new ServiceException(e.getClass().getSimpleName());
		} catch (Throwable t) {
			// Errors outside Exception keep their own message instead of the class name.
			t.printStackTrace();
			throw new ServiceException(t.getMessage());
		}
		return line;
	}	
	public static InputStream openStream(String path)  throws IOException {
		return openInputStream(path,false,false);
	}
	/**
	 * True only when the "iview.web_key" setting, the same value openInputStream uses as its
	 * decryption key, is non-null and non-empty.
	 */
	public static boolean hasWebKey() {
		String value = Settings2.getConfigValue("iview.web_key", null);
		return (value != null && value.length() > 0);
	}	
	public static InputStream openInputStream(String path, boolean isZipped, boolean encrypted) throws IOException
	{
		InputStream url_is = null;
		InputStream file_is = null;
		InputStream asset_is = null;

		if (path.startsWith("http")) path = path.replaceAll(" ", "%20");

		if(path.startsWith("http"))
		{
			URL url = new URL(path);			
			URLConnection conn = url.openConnection();
			if (conn instanceof HttpURLConnection) {
			    ((HttpURLConnection)conn).setConnectTimeout(10000);
			}

			url_is = new BufferedInputStream(conn.getInputStream(), 8192);			
		}
		if(path.startsWith("file://"))
		{
			path = path.replace("file://", "");
			file_is = new BufferedInputStream(new FileInputStream(path), 8192);
		}
		if(path.startsWith("assets://"))
		{
			path=path.replace("assets://", "").replace("//", "/");
			asset_is = new BufferedInputStream(AndroidUtilities.getActivity().getAssets().open(path), 8192);
		}

		// Unzipping needs both the flag and a path ending in ".zip"; otherwise the stream is
		// returned without unzipping even when isZipped is true.
		if(isZipped && path.endsWith(".zip"))
		{
			// Exactly one source matches a given prefix, so this picks whichever stream was
			// opened.
			InputStream is=url_is!=null?url_is:(file_is!=null?file_is:asset_is);
			if (encrypted)
			{
				// Decryption wraps the raw stream before unzipping, so the data on disk or on the
				// wire is an encrypted zip.
				Cipher cipher = createDecryptCipher(Settings2.getConfigValue("iview.web_key", null));
				is = new CipherInputStream(is, cipher);
			}
			
			// only take first entry
			ZipInputStream zposition = new ZipInputStream(is);
			// Positions the stream at the first entry; reads then return that entry's bytes, and
			// later entries are never advanced to.
			zposition.getNextEntry();
			return zposition;
		}
		else
		{
			InputStream is=url_is!=null?url_is:(file_is!=null?file_is:asset_is);
			if (encrypted)
			{
				Cipher cipher = createDecryptCipher(Settings2.getConfigValue("iview.web_key", null));
				is = new CipherInputStream(is, cipher);
			}
			return is;
		}
	}	
	/**
	 * Derives an AES decryption cipher from a text key; returns null if the encoding, algorithm,
	 * padding or key is rejected.
	 */
	private static Cipher createDecryptCipher(String key)
	{
		try {
			byte[] keyBytes = key.getBytes("UTF-8");
			byte[] sha = MessageDigest.getInstance("SHA-1").digest(keyBytes);
			byte[] finalKey = new byte[KEY_LEN];
			// SHA-1 gives 20 bytes; only the first KEY_LEN (16) are kept, giving a 128-bit AES
			// key.
			for (int i=0 ; i<finalKey.length ; i++) finalKey[i]=sha[i];
			SecretKeySpec sks = new SecretKeySpec(finalKey, "AES");
			Cipher cipher;
		    
            try {
            	// The "BC" provider is preferred; if it is not installed, the platform's default
            	// provider for the same transformation is used instead.
            	cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING", "BC");
            } catch (NoSuchProviderException e) {
    			cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            	e.printStackTrace();
            }
		    cipher.init(Cipher.DECRYPT_MODE, sks);
		    return cipher;
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
	      	e.printStackTrace();
	    } catch (NoSuchPaddingException e) {
	      	e.printStackTrace();
	    } catch (InvalidKeyException e) {
	      	e.printStackTrace();
	    }
		
		return null;
	}
    /**
     * The difference in milliseconds is converted with truncation, so 90,000 ms in MINUTES gives
     * 1; it is negative when end precedes start.
     */
    public static long elapsedTime(Date start, Date end , TimeUnit unit ){
        long diff = end.getTime() - start.getTime();
       return unit.convert(diff, TimeUnit.MILLISECONDS);  
    }	
	/**
	 * For example ("q", "a b") gives "&q=a%20b"; a null or empty value gives "" so the parameter
	 * is left out of the query.
	 */
	public static String buildQueryParam(String key, String value) {
		return (value != null && value.length() != 0) ? "&" + key + "=" + urlEncode(value) : "";
	}	
	private static String urlEncode(String str)
	{
		try {
			str=URLEncoder.encode(str,"utf-8");
			// URLEncoder writes spaces as "+"; a literal "+" in the input is already "%2B" at this
			// point, so only spaces become "%20".
			str=str.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}	
	/**
	 * Prefers the alias, then the title, and yields "" when both are null or the entity itself is
	 * null.
	 */
	public static String getEntityName(Entity entity) {
		if (entity == null) return "";
		return (entity.getAlias()!=null)?entity.getAlias():(entity.getTitle()!=null)?entity.getTitle():"";
	}
	/**
	 * NFD splits letters from their accents, and the regex drops the combining marks, so "Café"
	 * becomes "Cafe"; null or empty input yields "".
	 */
	public static String stripAccents(String s) {
		if((s != null) && (s.length() > 0)) {
			s= Normalizer.normalize(s, Normalizer.Form.NFD);
			s=s.replaceAll("\\p{InCombiningDiacriticalMarks}+","");
			return s;
		} else {
			return "";
		}
	}

	
	/**
	 * Looks up the language in the "from" column of languageTable and returns the same row's "to"
	 * column, e.g. ("DE", FORMAT_ISO_639_1, FORMAT_ISO_639_NAME) gives "German".
	 */
	public static String convertLanguage(String language, com.lormeno.twintv.data.core.LanguageFormat from, com.lormeno.twintv.data.core.LanguageFormat to) {

		String result=null;
		
		// Between 2B and 2T an unmatched code is returned with its original case; for other pairs
		// an unmatched code comes back lowercased.
		if (com.lormeno.twintv.data.core.LanguageFormat.FORMAT_ISO_639_2B==from && com.lormeno.twintv.data.core.LanguageFormat.FORMAT_ISO_639_2T==to) {
			result=language;
		}
		if (com.lormeno.twintv.data.core.LanguageFormat.FORMAT_ISO_639_2T==from && com.lormeno.twintv.data.core.LanguageFormat.FORMAT_ISO_639_2B==to) {
			result=language;
		}

		// Lookups match lowercase table entries, so "GER" is found as "ger".
		if (language!=null) {
			language=language.toLowerCase();
		}		
		int from_index=-1;
		int to_index=-1;
		com.lormeno.twintv.data.core.LanguageFormat[] languages=com.lormeno.twintv.data.core.LanguageFormat.values();
		
		// A format's column is its position in LanguageFormat.values(), which must match the
		// column order of languageTable.
		for (int i=0 ; i<languages.length ; i++) {
			if (languages[i]==from) {
				from_index=i;
			}
			if (languages[i]==to) {
				to_index=i;
			}		
		}

		if (from_index!=-1 && to_index!=-1) {
			// Steps one row of four at a time; the loop does not stop at a match, so the last
			// matching row wins.
			for (int i=0 ; i<languageTable.length ; i=i+languages.length) {
				if (languageTable[i+from_index].equals(language)) {
					result=languageTable[i+to_index];
				}
			}
		}		
		// An unmatched language is returned as given (lowercased), and a null language yields
		// null.
		return result!=null?result:language;
	}	
	/**
	 * Matches exactly on both language and format, so ("org", "lav") returns the Latvian label;
	 * with no match the input language is returned.
	 */
	public static String lookupLanguageName(String language, String format) {
		String result=language;
		
		for (int i=0 ; i<languageNameTable.length ; i=i+3) {
			if (languageNameTable[i].equals(language) && languageNameTable[i+1].equals(format)) {
				result=languageNameTable[i+2];
				break;
			}
		}
		return result;
	}	
	/**
	 * Triples of language code, format code and display name, read by lookupLanguageName three
	 * entries at a time.
	 */
	private static String[] languageNameTable= {
		"org", "eng","Original",
		"org", "lav","Oriģinālvaloda",
		"org", "rus","Язык оригинала"
	};
	/**
	 * Flat rows of four, one entry per LanguageFormat constant in declaration order; a row with
	 * another width would shift every later lookup in convertLanguage.
	 */
	private static String[] languageTable={
			//639-2B, 639-2T, 639-1, english name
		"aar", "aar", "aa", "Afar",
		"abk", "abk", "ab", "Abkhazian",
		 "ave", "ave", "ae", "Avestan",
		"afr", "afr", "af", "Afrikaans",
		 "aka", "aka", "ak", "Akan",
		"amh", "amh", "am", "Amharic",
		 "arg", "arg", "an", "Aragonese",
		"ara", "ara", "ar", "Arabic",
		"asm", "asm", "as", "Assamese",
		"ava", "ava", "av", "Avaric",
		 "aym", "aym", "ay", "Aymara",
		 "aze", "aze", "az", "Azerbaijani",
		 "bak", "bak", "ba", "Bashkir",
		"bel", "bel", "be", "Belarusian",
		 "bul", "bul", "bg", "Bulgarian",
		"bih", "bih", "bh", "Bihari languages",
		 "bis", "bis", "bi", "Bislama",
		 "bam", "bam", "bm", "Bambara",
		 "ben", "ben", "bn", "Bengali",
		"tib", "bod", "bo", "Tibetan",
		 "bre", "bre", "br", "Breton",
		 "bos", "bos", "bs", "Bosnian",
		 "cat", "cat", "ca", "Catalan; Valencian",
		"che", "che", "ce", "Chechen",
		 "cha", "cha", "ch", "Chamorro",
		 "cos", "cos", "co", "Corsican",
		 "cre", "cre", "cr", "Cree",
		"cze", "ces", "cs", "Czech",
		 "chu", "chu", "cu", "Church Slavic; Old Slavonic; Church Slavonic; Old Bulgarian; Old Church Slavonic",
		"chv", "chv", "cv", "Chuvash",
		 "wel", "cym", "cy", "Welsh",
		"dan", "dan", "da", "Danish",
		"ger", "deu", "de", "German",
		 "div", "div", "dv", "Divehi; Dhivehi; Maldivian",
		"dzo", "dzo", "dz", "Dzongkha",
		 "ewe", "ewe", "ee", "Ewe",
		 "gre", "ell", "el", "Greek, Modern (1453-)",
		"eng", "eng", "en", "English",
		 "epo", "epo", "eo", "Esperanto",
		"spa", "spa", "es", "Spanish; Castilian",
		"est", "est", "et", "Estonian",
		 "baq", "eus", "eu", "Basque",
		 "per", "fas", "fa", "Persian",
		"ful", "ful", "ff","Fulah",
		 "fin", "fin", "fi", "Finnish",
		"fij", "fij", "fj", "Fijian",
		 "fao", "fao", "fo", "Faroese",
		"fre", "fra", "fr", "French",
		 "fry", "fry", "fy", "Western Frisian",
		"gle", "gle", "ga", "Irish",
		 "gla", "gla", "gd", "Gaelic; Scottish Gaelic",
		 "glg", "glg", "gl", "Galician",
		"grn", "grn", "gn", "Guarani",
		"guj", "guj", "gu", "Gujarati",
		 "glv", "glv", "gv", "Manx",
		 "hau", "hau", "ha", "Hausa",
		 "heb", "heb", "he", "Hebrew",
		"hin", "hin", "hi", "Hindi",
		"hmo", "hmo", "ho", "Hiri Motu",
		 "hrv", "hrv", "hr", "Croatian",
		 "hat", "hat", "ht", "Haitian; Haitian Creole",
		"hun", "hun", "hu", "Hungarian",
		 "arm", "hye", "hy", "Armenian",
		"her", "her", "hz", "Herero",
		"ina", "ina", "ia", "Interlingua (International Auxiliary Language Association)",
		 "ind", "ind", "id", "Indonesian",
		"ile", "ile", "ie", "Interlingue; Occidental",
		"ibo", "ibo", "ig", "Igbo",
		"iii", "iii", "ii", "Sichuan Yi; Nuosu",
		 "ipk", "ipk", "ik", "Inupiaq",
		"ido", "ido", "io", "Ido",
		 "ice", "isl", "is", "Icelandic",
		 "ita", "ita", "it", "Italian",
		 "iku", "iku", "iu", "Inuktitut",
		"jpn", "jpn", "ja", "Japanese",
		 "jav", "jav", "jv", "Javanese",
		 "geo", "kat", "ka", "Georgian",
		 "kon", "kon", "kg", "Kongo",
		"kik", "kik", "ki", "Kikuyu; Gikuyu",
		 "kua", "kua", "kj", "Kuanyama; Kwanyama",
		"kaz", "kaz", "kk", "Kazakh",
		 "kal", "kal", "kl", "Kalaallisut; Greenlandic",
		"khm", "khm", "km", "Central Khmer",
		 "kan", "kan", "kn", "Kannada",
		"kor", "kor", "ko", "Korean",
		"kau", "kau", "kr", "Kanuri",
		 "kas", "kas", "ks", "Kashmiri",
		 "kur", "kur", "ku", "Kurdish",
		 "kom", "kom", "kv", "Komi",
		"cor", "cor", "kw", "Cornish",
		"kir", "kir", "ky", "Kirghiz; Kyrgyz",
		"lat", "lat", "la", "Latin",
		"ltz", "ltz", "lb", "Luxembourgish; Letzeburgesch",
		"lug", "lug", "lg", "Ganda",
		 "lim", "lim", "li", "Limburgan; Limburger; Limburgish",
		"lin", "lin", "ln", "Lingala",
		"lao", "lao", "lo", "Lao",
		 "lit", "lit", "lt", "Lithuanian",
		"lub", "lub","lu", "Luba-Katanga",
		 "lav", "lav", "lv", "Latvian",
		 "mlg", "mlg", "mg", "Malagasy",
		"mah", "mah", "mh", "Marshallese",
		 "mao", "mri", "mi", "Maori",
		"mac", "mkd", "mk", "Macedonian",
		 "mal", "mal", "ml", "Malayalam",
		 "mon", "mon", "mn", "Mongolian",
		 "mar", "mar", "mr", "Marathi",
		 "may", "msa", "ms", "Malay",
		 "mlt", "mlt", "mt", "Maltese",
		 "bur", "mya", "my", "Burmese",
		 "nau", "nau", "na", "Nauru",
		 "nob", "nob", "nb", "Bokmål, Norwegian; Norwegian Bokmål",
		"nde", "nde", "nd", "Ndebele, North; North Ndebele",
		 "nep", "nep", "ne", "Nepali",
		"ndo", "ndo", "ng", "Ndonga",
		 "dut", "nld", "nl", "Dutch; Flemish",
		"nno", "nno", "nn", "Norwegian Nynorsk; Nynorsk, Norwegian",
		"nor", "nor", "no", "Norwegian",
		"nbl", "nbl", "nr", "Ndebele, South; South Ndebele",
		"nav", "nav", "nv", "Navajo; Navaho",
		"nya", "nya", "ny", "Chichewa; Chewa; Nyanja",
		"oci", "oci", "oc", "Occitan (post 1500)",
		"oji", "oji", "oj", "Ojibwa",
		"orm", "orm", "om", "Oromo",
		"ori", "ori", "or", "Oriya",
		"oss", "oss", "os", "Ossetian; Ossetic",
		 "pan", "pan", "pa", "Panjabi; Punjabi",
		"pli", "pli", "pi", "Pali",
		 "pol", "pol", "pl", "Polish",
		"pus", "pus", "ps", "Pushto; Pashto",
		"por", "por", "pt", "Portuguese",
		"que", "que", "qu", "Quechua",
		"roh", "roh", "rm", "Romansh",
		"run", "run", "rn", "Rundi",
		 "rum", "ron", "ro", "Romanian; Moldavian; Moldovan",
		 "rus", "rus", "ru", "Russian",
		 "kin", "kin", "rw", "Kinyarwanda",
		 "san", "san", "sa", "Sanskrit",
		 "srd", "srd", "sc", "Sardinian",
		 "snd", "snd", "sd", "Sindhi",
		 "sme", "sme", "se", "Northern Sami",
		 "sag", "sag", "sg", "Sango",
		"sin", "sin", "si", "Sinhala; Sinhalese",
		"slo", "slk", "sk", "Slovak",
		 "slv", "slv", "sl", "Slovenian",
		 "smo", "smo", "sm", "Samoan",
		 "sna", "sna", "sn", "Shona",
		 "som", "som", "so", "Somali",
		 "alb", "sqi", "sq", "Albanian",
		 "srp", "srp", "sr", "Serbian",
		 "ssw", "ssw", "ss", "Swati",
		 "sot", "sot", "st", "Sotho, Southern",
		 "sun", "sun", "su", "Sundanese",
		 "swe", "swe", "sv", "Swedish",
		 "swa", "swa", "sw", "Swahili",
		 "tam", "tam", "ta", "Tamil",
		 "tel", "tel", "te", "Telugu",
		 "tgk", "tgk", "tg", "Tajik",
		 "tha", "tha", "th", "Thai",
		 "tir", "tir", "ti", "Tigrinya",
		 "tuk", "tuk", "tk", "Turkmen",
		"tgl", "tgl", "tl", "Tagalog",
		 "tsn", "tsn", "tn", "Tswana",
		 "ton", "ton", "to", "Tonga (Tonga Islands)",
		 "tur", "tur", "tr", "Turkish",
		 "tso", "tso", "ts", "Tsonga",
		 "tat", "tat", "tt", "Tatar",
		 "twi", "twi", "tw", "Twi",
		 "tah", "tah", "ty", "Tahitian",
		 "uig", "uig", "ug", "Uighur; Uyghur",
		 "ukr", "ukr", "uk", "Ukrainian",
		 "urd", "urd", "ur", "Urdu",
		 "uzb", "uzb", "uz", "Uzbek",
		 "ven", "ven", "ve", "Venda",
		 "vie", "vie", "vi", "Vietnamese",
		 "vol", "vol", "vo", "Volapük",
		 "wln", "wln", "wa", "Walloon",
		 "wol", "wol", "wo", "Wolof",
		 "xho", "xho", "xh", "Xhosa",
		 "yid", "yid", "yi", "Yiddish",
		 "yor", "yor", "yo", "Yoruba",
		 "zha", "zha", "za", "Zhuang; Chuang",
		 "chi", "zho", "zh", "Chinese",
		 "zul", "zul", "zu", "Zulu",
		 "und", "und", "un", "Undetermined",
	};
	/**
	 * 16 bytes, the key length for AES-128 taken from the SHA-1 digest in createDecryptCipher.
	 */
	private static final int KEY_LEN = 128 / 8;
}
