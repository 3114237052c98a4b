/*
 * Sends signed POST requests to the game server through libGDX networking and routes each reply to
 * a listener and to facade notifications. A static run call creates a request, and its send builds
 * the encoded, signed parameter string and posts it. The HTTP callback sorts the reply into a
 * result string, and notifyResponse acts on that result on the application thread. Requests that
 * fail at the network level are held in a shared static cache until resolve resends them or
 * setSilent drops them and reports them offline. The silent flag, networkActive and the default
 * parameters are static and shared by every request.
 */
package com.belreno.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.GameFacade;
import com.drataro.utils.Trace;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest
{
    /**
     * Set on the application thread after each reply: false only after a net_err result and true
     * after any other, including parse errors.
     */
    public static boolean networkActive = true;
    
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_VERSION = "server_version";
    private static final String KEY_RESULT = "result";
    private static final String KEY_METHOD = "method";
    private static final String KEY_SIGN = "sign";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAIL = "fail";
    private static final String RESULT_ERROR = "error";
    private static final String RESULT_FATAL = "fatal";
    private static final String RESULT_UPDATE = "update";
    private static final String RESULT_NET_ERR = "net_err";
    private static final String RESULT_PARSE_ERR = "parse_err";
    private static final String BASE_URL = BelreNoConfig.SERVER_HOST;
    private static final String KEY = "SIGN_KEY_PLACEHOLDER";
    
    /**
     * Keyed by the request itself. ApiRequest does not override equals or hashCode, so each failed
     * request takes its own entry, and caching the same request again adds no duplicate.
     */
    private static HashMap<ApiRequest, ApiRequest> errorCache = new HashMap<>();
	/**
	 * While true, network failures are not cached and listeners get offline() instead. A success
	 * or fail reply turns it back off.
	 */
	private static boolean silent = false;
	private static HashMap<String, Object> defaultParams = new HashMap<>();

	public static void run(String method, Map<String, String> params, String command, ApiProxy.ResponseListener apiListener) {
		run(method, params, BelreNoConfig.SMALL_REQUEST_TIMEOUT, command, apiListener);
	}
	
	public static void run(String method, Map<String, String> params, int timeout, String command, ApiProxy.ResponseListener apiListener) {
		new ApiRequest().send(method, params, timeout, command, apiListener);
	}
    
    /**
     * Resends every cached request with its stored parameters, sign and timeout. A request that
     * fails again goes back into the cache when its reply is posted.
     */
    public static void resolve() {
		for (ApiRequest request : errorCache.values()) {
			try {
				request.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		errorCache.clear();
    }
	
	public static boolean isSilent() {
		return silent;
	}
	
	/**
	 * Flushes the cache by reporting each pending request offline rather than retrying it.
	 */
	public static void setSilent() {
		silent = true;
		for (ApiRequest request : errorCache.values()) {
			try {
				request.apiListener.offline();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		errorCache.clear();
	}
    
    /**
     * Each entry is added to every later request's parameters, overriding a caller key of the same
     * name, and is converted with String.valueOf.
     */
    public static void addDefaultParam(String key, Object param) {
    	defaultParams.put(key, param);
    }
    
    private GameFacade facade = GameFacade.getInstance();
    private JsonReader jsonReader = new JsonReader();
    private String command;
    private ApiProxy.ResponseListener apiListener;
    
    private String method;
    private String params;
    private int timeout;
    
    /**
     * Runs on the networking callback thread and only sorts the reply; all shared state changes
     * happen in notifyResponse on the application thread. Non-200 statuses, failures and
     * cancellations all become net_err.
     */
    private Net.HttpResponseListener httpListener = new Net.HttpResponseListener() {
        public void handleHttpResponse(final Net.HttpResponse httpResponse) {
            HttpStatus status = httpResponse.getStatus();
            int statusCode = status.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
				final String response = httpResponse.getResultAsString();
				try {
					JsonValue object = jsonReader.parse(response);
					if (object != null) {
						Trace.debug(ApiRequest.this, ApiRequest.this + ", request succeeded.\nresponse: " + response);
						final String result = object.getString(KEY_RESULT, null);
						// A reply without server_version reads as Integer.MAX_VALUE, which exceeds
						// SERVER_VERSION unless that is itself MAX_VALUE, so the reply is treated
						// as update. With SERVER_VERSION 3, a reply carrying 3 passes its result
						// through, while one carrying 4 becomes update.
						final JsonValue responseValue = object.get(KEY_RESPONSE);
						// A server newer than this client asks for a client update
						if (object.getInt(KEY_VERSION, Integer.MAX_VALUE) > BelreNoConfig.SERVER_VERSION) {
							notifyResponse(RESULT_UPDATE, null);
						} else {
							notifyResponse(result, responseValue);
						}
					} else {
						Trace.error(ApiRequest.this, ApiRequest.this + ", request parse error.\nresponse: " + response);
						notifyResponse(RESULT_PARSE_ERR, null);
					}
				} catch (Exception e) {
					Trace.error(ApiRequest.this, ApiRequest.this + ", received invalid JSON from server.\nresponse: " + response);
					e.printStackTrace();
					notifyResponse(RESULT_PARSE_ERR, null);
				}
            } else {
                Trace.error(ApiRequest.this, ApiRequest.this + ", request failed, status: " + statusCode);
                notifyResponse(RESULT_NET_ERR, null);
            }
        }

        public void failed(Throwable t) {
            Trace.error(ApiRequest.this, ApiRequest.this + ", request failed, status: " + t);
            notifyResponse(RESULT_NET_ERR, null);
        }
    
        public void cancelled() {
            Trace.error(ApiRequest.this, ApiRequest.this + ", request cancelled." + ApiRequest.this);
            notifyResponse(RESULT_NET_ERR, null);
        }
    };
    
    private ApiRequest() {
    }
    
    /**
     * Writes the method name and all default params into the caller's map before encoding it. The
     * sign is computed over the encoded string before it is appended, so the sign is not part of
     * its own input.
     */
    private ApiRequest send(String method, Map<String, String> params, int timeout, String command, ApiProxy.ResponseListener apiListener) {
        this.method = method;
        params.put(KEY_METHOD, method);
        for (String key : defaultParams.keySet()) {
	        params.put(key, String.valueOf(defaultParams.get(key)));
        }
	    this.params = HttpParametersUtils.convertHttpParameters(params);
	    this.params += "&" + KEY_SIGN + "=" + generateSign(this.params);
	    this.timeout = timeout;
        this.command = command;
        this.apiListener = apiListener;
        return send();
    }
	
	private ApiRequest send() {
	    // Read again on every send so that a resent request notifies the current facade instance.
	    facade = GameFacade.getInstance();
		Net.HttpRequest request = new Net.HttpRequest();
		request.setMethod(Net.HttpMethods.POST);
		request.setUrl(BASE_URL);
		request.setContent(params);
		request.setTimeOut(timeout);
		Trace.debug(this, "sending request: " + this);
		Gdx.net.sendHttpRequest(request, httpListener);
		return this;
	}
	
	/**
	 * MD5 of KEY followed by the parameters, using the platform default charset. Signum 1 keeps
	 * the BigInteger non-negative, and %032x pads the result, so a digest starting with a zero
	 * byte still yields 32 hex characters.
	 */
	private String generateSign(String params) {
		String sign = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update((KEY + params).getBytes());
			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			sign = String.format("%1$032x", bigInt);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sign;
	}
	
	@Override
	public String toString() {
		// Used in trace messages, so logs show the full URL and query, sign included.
		return "\n" + BASE_URL + "?" + params;
	}
	
	private void notifyResponse(final String result, final JsonValue response) {
		Gdx.app.postRunnable(new Runnable() {
			
			private ApiRequest request = ApiRequest.this;
			
			public void run() {

				networkActive = !RESULT_NET_ERR.equals(result);
				// Only network failures outside silent mode are cached for resolve.
				if (!silent && RESULT_NET_ERR.equals(result)) {
					errorCache.put(ApiRequest.this, ApiRequest.this);
				}
				if (RESULT_SUCCESS.equals(result) || RESULT_FAIL.equals(result)) silent = false;

				if (RESULT_SUCCESS.equals(result)) {
					facade.sendNotification("cmd_sr_response", response, result);
				}
				
				// Results other than success and fail reach the listener only as offline(), and
				// only in silent mode.
				if (apiListener != null) {
					if (RESULT_SUCCESS.equals(result))
						apiListener.success(response);
					else if (RESULT_FAIL.equals(result))
						apiListener.fail(response);
					else if (silent) {
						apiListener.offline();
					}
				}
				
				// Sent only for success or fail, so a successful reply also produces the generic
				// cmd_sr_response notification above.
				if (command != null && (RESULT_SUCCESS.equals(result) || RESULT_FAIL.equals(result)) ) {
					facade.sendNotification(command, response, result);
				}
				
				// Each remaining result maps to one facade notification that carries this request,
				// except update, which carries nothing. A result the server sends outside these
				// names triggers none of them.
				if (RESULT_FATAL.equals(result)) {
					facade.sendNotification("cmd_critical_sr_error", request);
				} else if (RESULT_ERROR.equals(result)) {
					facade.sendNotification("cmd_sr_error", request);
				} else if (RESULT_NET_ERR.equals(result)) {
					facade.sendNotification("cmd_net_error", request);
				} else if (RESULT_PARSE_ERR.equals(result)) {
					facade.sendNotification("cmd_parse_error", request);
				} else if (RESULT_UPDATE.equals(result)) {
					facade.sendNotification("cmd_update_client");
				}
			}
		});
	}
}
