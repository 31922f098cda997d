/*
 * Wraps Apache HttpClient and java.net.URL calls that fetch text, streams and JSON from HTTP
 * servers. The GET overloads that take key/value pairs build the query string with UrlMaker and
 * then delegate to the HttpParams variant, which opens the response stream. The content variants
 * read that stream line by line into one string. The POST helpers send either URL-encoded forms
 * or, in the JSON variant, a multipart body with an optional photo and a hash computed by
 * createHash from the parameter values, a fixed salt and the app key from MenuStore's server
 * parameters. Most I/O failures are printed and turned into null, but the methods declaring
 * ConnectTimeoutException rethrow connect timeouts, and getPostRequestInputStream lets any
 * IOException propagate.
 */
package com.telvozo.sjmediamir.tools.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.telvozo.sjmediamir.ThisApp;
import com.telvozo.sjmediamir.models.server.ServerParameters;
import com.telvozo.sjmediamir.tools.BitmapTools;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.stores.MenuStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetHelper {

    /**
     * Connection-establishment timeout of 30 s, set on the clients of the GET stream, raw POST
     * stream and multipart JSON methods.
     */
    private static final int TIMEOUT_MILLISECONDS = 30000;
    /**
     * Captured once when the helper is constructed and used only to reach MenuStore for the server
     * parameters.
     */
    private Context context = ThisApp.getContext();

    /**
	 * Open an url and read its content.
	 * 
	 * @param address the url address
	 * @return the content as a string
	 */
	public String getUrlContent(String address) {
		// Lines are concatenated without their line breaks, so a body "a\nb" yields "ab"; an empty
		// body gives "" and any IOException gives null.
		String result = "";
		URL url = null;
		
		InputStreamReader in = null;
		try {
			url = new URL(address);
			in = new InputStreamReader(url.openStream());
			BufferedReader bis = new BufferedReader(in);

			String line = null;
			while((line = bis.readLine()) != null) {
				result += line;
			}
			
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Closing the reader here also covers the case where readLine threw before bis.close()
			// was reached.
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
					
		return result;
	}
	
	public String getRedirectUrl(String address) {
		String redirectedURI = null;
		 
		HttpGet get = new HttpGet(address);
				 
		HttpClient client = new DefaultHttpClient();
		// Redirects are turned off so that a 3xx response comes back as is and its Location header
		// can be read; a response without that header yields null.
		HttpClientParams.setRedirecting(client.getParams(), false);

		try {
			HttpResponse response = client.execute(get);
			 
			Header locationHeader = response.getLastHeader("Location");
			redirectedURI = locationHeader != null ? locationHeader.getValue() : null;
 
		} catch (IOException e) {
			e.printStackTrace();
			redirectedURI = null;
		}
		return redirectedURI;
	}

    public String getGetRequestContent(String address, List<Pair<String, String>> params)
            throws ConnectTimeoutException {
        // The cast selects the HttpParams overload, because a bare null would match both the List
        // and the HttpParams signatures; the pairs end up in the URL's query string.
        return getGetRequestContent(new UrlMaker(address).makeGetUrl(params), (HttpParams) null);
    }

    public InputStream getGetRequestInputStream(String address, List<Pair<String, String>> params)
            throws ConnectTimeoutException {
        // Returns the open response stream built from the same URL, and the caller must close it.
        return getGetRequestInputStream(new UrlMaker(address).makeGetUrl(params), (HttpParams) null);
    }
    
    /**
     * Returns null both when the stream could not be opened and on a read error, and "" for an
     * empty body; a ConnectTimeoutException from opening the stream propagates to the caller.
     */
    public String getGetRequestContent(String address, HttpParams params) throws ConnectTimeoutException {
        String result = null;

        try {
            InputStream stream = getGetRequestInputStream(address, params);
            if (stream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));

                result = "";
                String s;
                while ((s = bufferedReader.readLine()) != null) {
                    result += s;
                }
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public InputStream getGetRequestInputStream(String address, HttpParams params)
            throws ConnectTimeoutException {
        InputStream is = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(address);
        // Non-null params replace the request's own HttpParams, while the connection timeout is
        // set on the client rather than on the request.
        if (params != null) {
            httpGet.setParams(params);
        }
        httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLISECONDS);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();
        } catch (IOException e) {
            e.printStackTrace();
            // Only a connect timeout reaches the caller; every other IOException yields a null
            // stream.
            if (e instanceof ConnectTimeoutException) {
                throw (ConnectTimeoutException) e;
            } else {
                is = null;
            }
        }
        return is;
    }


    /**
     * Sends params as a UTF-8 form-urlencoded body, and with null params the POST has no entity.
     * The response is returned as one string with its line breaks removed.
     */
    public String getPostRequestContent(String url, List<Pair<String, String>> params)
            throws ConnectTimeoutException {
        String result = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        if (params != null) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (Pair<String, String> pair : params) {
                    nameValuePairs.add(new BasicNameValuePair(pair.first, pair.second));
                }
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost.setEntity(formEntity);
            } catch (UnsupportedEncodingException er) {
                er.printStackTrace();
            }
        }

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            result = "";
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                result += s;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof ConnectTimeoutException) {
                throw (ConnectTimeoutException) e;
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Unlike the other helpers, any IOException, including a timeout, propagates here; the caller
     * receives the live response stream and must close it.
     */
    public InputStream getPostRequestInputStream(String url, List<NameValuePair> params) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        if (params != null) {
            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(formEntity);
            } catch (UnsupportedEncodingException er) {
                er.printStackTrace();
            }
        }

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLISECONDS);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        return httpResponse.getEntity().getContent();
    }


    public JSONObject getWpPostRequestJson(String url, List<Pair<String, String>> params)
            throws ConnectTimeoutException {
        return getWpPostRequestJson(url, params, null, false);
    }

    /**
     * Builds a browser-compatible multipart POST and parses the response body as a JSON object,
     * returning null on a non-timeout IOException or when the body is not valid JSON.
     */
    public JSONObject getWpPostRequestJson(String url, List<Pair<String, String>> params, File fileParam, boolean isBitmap)
            throws ConnectTimeoutException {
        JSONObject result = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        MultipartEntity entity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        if (fileParam != null) {
            AbstractContentBody abstractContentBody = null;
            // For images the file is decoded and re-encoded, so the upload carries the reoriented
            // JPEG under the original file name; if decoding fails, the raw file is sent instead.
            if (isBitmap) {
                InputStream is = getFileBitmapInputStream(fileParam);
                if (is != null) {
                    abstractContentBody = new InputStreamBody(is, fileParam.getName());
                }
            }
            if (abstractContentBody == null) {
                abstractContentBody = new FileBody(fileParam);
            }
            entity.addPart("photo", abstractContentBody);
        }
        if (params != null) {
            // Order matters here. The hash covers only the values present before "hash" and
            // "app_key" are added, and both pairs are appended to the caller's list. That list
            // must therefore be mutable, and it gains two entries per call, or one when there are
            // no server parameters. For example, the values "7" and "x" are hashed as "7x"
            // followed by the salt and the app key.
            params.add(new Pair<String, String>("hash", createHash(params)));
            ServerParameters serverParameters = MenuStore.getInstance(context).getServerParameters();
            if (serverParameters != null) {
                params.add(new Pair<String, String>("app_key", serverParameters.getAppKey()));
            }
            for (Pair<String, String> param : params) {
                // Pairs with null values are left out of the body, just as createHash skips them,
                // so the sent values are exactly the hashed ones.
                if (param.second != null) {
                    try {
                        entity.addPart(param.first, new StringBody(param.second, Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException er) {
                        er.printStackTrace();
                    }

                }
            }
        }
        httpPost.setEntity(entity);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLISECONDS);

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));


            String s = "";
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                s += line;
            }
            bufferedReader.close();
            // Logs the full raw response body at debug level before it is parsed.
            Log.d("http content", s);
            result = new JSONObject(s);

        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof ConnectTimeoutException) {
                throw (ConnectTimeoutException) e;
            } else {
                result = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the whole image into memory, applies BitmapTools.setNormalOrientation with the file
     * path and re-encodes the result as JPEG at quality 100; it returns null when BitmapFactory
     * cannot decode the file.
     */
    private InputStream getFileBitmapInputStream(File file) {
        String pictureAddress = file.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(pictureAddress);
        if (bitmap != null) {
            bitmap = BitmapTools.setNormalOrientation(bitmap, pictureAddress);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            return new ByteArrayInputStream(os.toByteArray());
        } else {
            return null;
        }
    }

    // md5 of all non-null values, followed by the salt and the app key
    private String createHash(List<Pair<String, String>> params) {
        String result = "";
        ServerParameters serverParameters = MenuStore.getInstance(context).getServerParameters();
        String string = "";
        // Values are joined in list order with no separator, so the hash depends on parameter
        // order.
        for (Pair<String, String> param : params) {
            if (param.second != null) {
                string += param.second;
            }
        }
        string += "HASH_SALT_PLACEHOLDER";
        if (serverParameters != null) {
            string += serverParameters.getAppKey();
        }
        // The string is turned into bytes with the platform default charset before hashing.
        result = SomeMethods.md5Hash(string.getBytes());
        return result;
    }
}
