/*
 * Sends game API requests over HTTP and hands the parsed JSON replies back to the UI thread. Calls
 * are either queued for the worker loop in run, which runs on this object's own thread started in
 * the constructor, or given a throwaway thread. executeApiCall signs each call with an HMAC of
 * session token, method and JSON parameters and builds the URL. executeHttpRequest sends it with
 * retries and back-off and parses the reply, and receivedApiCallResult runs on the UI thread to
 * merge gameData and notify delegates. Synchronous callers wait on their ApiCall until the
 * executing thread notifies it, and HTTP clients come from a shared static pool.
 */
package com.belratix.base;

import android.util.Log;

import com.belratix.dolphin.AppBase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NoRouteToHostException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StormApiBase  extends Thread {
	public static final int MAINTENANCE_REQUEST_ERROR_CODE = -1999;
	/**
	 * When true, parameters of 100 characters or more go in a POST body and shorter ones go in the
	 * query string.
	 */
	public static final boolean usePost = true;
	/**
	 * When true, requests ask for gzip or deflate, and executeHttpRequest decodes the reply
	 * according to its Content-Encoding header.
	 */
	public static final boolean useCompression = true;
	/**
	 * FIFO of blocking calls for the worker thread; its monitor guards it and is also the
	 * wait/notify object between callers and run.
	 */
	protected Queue<ApiCall> queue = new LinkedList<ApiCall>();

	/**
	 * Retries after the first attempt, so each request is tried at most three times.
	 */
	private static final int RETRIES = 2;
	/**
	 * Base delay in milliseconds: the three attempts wait 0, 1000 and 2000 ms before sending.
	 */
	private static final int RETRY_INTERVAL = 1000;
	
	private static final int MAX_NUM_HTTP_CLIENTS = 5;
    /**
     * Static, so all instances share one pool; checkInHttpClient drops any client beyond
     * MAX_NUM_HTTP_CLIENTS.
     */
    private static final Queue<HttpClient> httpClients = new LinkedList<HttpClient>();
    
    /**
     * Global listener whose willReceiveResult and didReceiveResult run around each call's own
     * delegate.
     */
    public StormApiDelegate delegate;
    
	public JSONObject cachedJsonResponse = null;
	/**
	 * Set only from login replies in executeHttpRequest: the raw reply text and gameData's
	 * systemDataVersion, or "" when gameData is absent.
	 */
	public String cachedJsonString = null;
	public String cachedSystemDataVersion = null;
	
    /**
     * Looks up the instance registered in ConfigManager under "StormApi"; the cast fails if
     * another type is stored there.
     */
    public static StormApiBase instance() {
		return (StormApiBase) ConfigManager.instance().getValue("StormApi");
	}

    public StormApiBase() {
        // The worker loop starts as soon as the object exists, so calls can be queued right away.
        start();
    }
    
    /**
     * HMAC-SHA256 of message keyed with context, as lowercase hex.
     */
    public static String calculateHmac (String context, String message) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(context.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hmac.doFinal(message.getBytes("UTF-8"))) {
                // Each byte becomes two hex digits, high nibble first; masking with 0xf undoes
                // sign extension, so byte -1 gives "ff" and the result is always 64 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing algorithm, missing encoding or null key surfaces as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

	/**
	 * The request signature sent as "sh": the HMAC, keyed with the API context, of the session
	 * token, method and JSON parameters joined in that order.
	 */
	public static String calculateHash (String sessionToken,
			String method, String params, String ctx) {
		// The parts are joined with no separator: token "abc", method "m" and params "{}" sign the
		// message "abcm{}".
		return calculateHmac(ctx, sessionToken + method + params);
	}

	/**
	 * Runs in executeApiCall before the parameters are serialized, so anything added here is both
	 * sent and covered by the signature.
	 */
	protected void addPiggyBackedParameters(final ApiCall apiCall) {
	};

	/**
	 * Subclasses supply the context used as the HMAC key and the ctx URL parameter; executeApiCall
	 * needs it non-null.
	 */
	protected String getApiContext() {
		return null;
	};

	/**
	 * Called on the UI thread after gameData has been merged into the game context.
	 */
	protected void updateGameData(StormHashMap gameData) {
	};

	/**
	 * A missing requestErrorCode reads as 0 through getInt, so only an explicit non-zero code or a
	 * "sessionTimeOut" server code counts as failure; the success flag is checked separately by
	 * executeApiCall.
	 */
	static public boolean callSucceeded(StormHashMap callResult) {
		if (callResult.getInt("requestErrorCode") != 0)
			return false;
		
		String serverErrorCode = callResult.getString("serverErrorCode");
		if (serverErrorCode != null && serverErrorCode.equals("sessionTimeOut"))
			return false;
		
		return true;
	}
	
	public void applyChanges(final StormApiRequestDelegate delegate) {
	};

	public void getAds(final StormApiRequestDelegate delegate) {
	};

    public void authenticateWithUsernamePasswordDelegate (final String username, final String password, StormApiRequestDelegate delegate) {
        StormHashMap params = new StormHashMap();
        params.put("username", username);
        params.put("password", password);
        asyncCallMethod("authenticateWithCredentials", params, delegate);
    }
    
    public void pollForUpdatesWithDelegate (StormApiRequestDelegate delegate){
        asyncCallMethod("pollForUpdates", new StormHashMap(), delegate);
    }
    
    public void processAndroidMarketTransactions (String inappId, final String signedData,
            final String signature, StormApiRequestDelegate delegate) {
        StormHashMap params = new StormHashMap();
        params.put("id", inappId);
        params.put("data", signedData);
        params.put("signature", signature);
        asyncCallMethod("processAndroidMarketTransactions", params, delegate);
    }
    
	/**
	 * Returns at once. Blocking methods run one by one on the worker thread in queue order; others
	 * get their own thread and pooled client, so they may finish in any order.
	 */
	public void asyncCallMethod (final String method,
			final StormHashMap parameters, final StormApiRequestDelegate delegate) {
		final ApiCall apiCall = new ApiCall(method, parameters, delegate);
		apiCall.synchronously = false;
		if (isBlockingCall(method)) { // blocking call
			synchronized (queue) {
				queue.offer(apiCall);
				// Wakes the worker if it is waiting in run for an empty queue.
				queue.notify();
			}
		} else {
			//Worker thread is not blocked by a blocking call. 
			(new Thread() {
				final ApiCall apiCall_s = apiCall;
				public void run() {
                    HttpClient httpClient = checkOutHttpClient();
					executeApiCall(httpClient, apiCall_s);
                    checkInHttpClient(httpClient);
				}
			}).start();
		}
	}

	/**
	 * Blocks until the HTTP request finishes, not until delegates run, since delegates are posted
	 * to the UI thread afterwards; an interrupt makes it return early without notice.
	 */
	public void syncCallMethod (final String method,
			final StormHashMap parameters, final StormApiRequestDelegate delegate) {
		final ApiCall apiCall = new ApiCall(method, parameters, delegate);
		apiCall.synchronously = true;
		if (isBlockingCall(method)) { // blocking call
			// The lock on apiCall is held before the call can start, and the executor must take it
			// to notify, so the notify cannot arrive before wait has released the lock.
			synchronized (apiCall) {
				synchronized (queue) {
					queue.offer(apiCall);
					queue.notify();
				}
				try {
					apiCall.wait();
				} catch (InterruptedException e) {
				}
			}
		} else {
			//Worker thread is not blocked by a blocking call. 
            synchronized (apiCall) {
                (new Thread() {
                    final ApiCall apiCall_s = apiCall;
                    public void run() {
                        HttpClient httpClient = checkOutHttpClient();
                        executeApiCall(httpClient, apiCall_s);
                        checkInHttpClient(httpClient);
                    }
                }).start(); 
                try {
                    apiCall.wait();
                } catch (InterruptedException e) {
                }
			}
		}
	}

    /**
     * Only the poll is locked; a new client is built outside the lock when the pool is empty.
     */
    protected HttpClient checkOutHttpClient() {
        HttpClient httpClient;
        synchronized (httpClients) {
            httpClient = httpClients.poll();
        }
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }
    
    protected void checkInHttpClient(HttpClient httpClient) {
        synchronized (httpClients) {
            if (httpClients.size() < MAX_NUM_HTTP_CLIENTS) {
                httpClients.offer(httpClient);
            }
        }
    }
	
	/**
	 * Returns true only when the reply has a callResult that passes callSucceeded and has success
	 * true; the result is posted to the UI thread either way, and run uses this value to decide
	 * whether to fail the queue.
	 */
	protected boolean executeApiCall(HttpClient httpClient, final ApiCall apiCall) {
		String ctx = getApiContext();
		String sessionToken = "";
		// A missing session or token leaves the token as "", which is then signed and sent as an
		// empty st.
		StormHashMap session = ((RootGameContext)ConfigManager.instance().getValue("GameContext")).session;
		if (session != null) {
			sessionToken =  session.getString("token");
	        if (sessionToken == null) {
	            sessionToken = "";
	        }
		}

		String method = apiCall.method;;
		addPiggyBackedParameters(apiCall);

		// Null parameters are sent and signed as "{}".
		String params  = apiCall.parameters != null ? new JSONObject(apiCall.parameters).toString()
				: new JSONObject().toString();
		String restaurantNflrt = "";
		// Don't calculate the hash with the real token on the login API.
		String realHash;
		String verifyHash;
		// For login the token is cleared, so both the signature and the st parameter carry an
		// empty token.
		if (method.equals("login")) {
			sessionToken = "";
			realHash = calculateHash(sessionToken, method, params, ctx);
			verifyHash = calculateHash(sessionToken, method, params, ctx);
		} else {
			realHash = calculateHash(sessionToken, method, params, ctx);
			verifyHash = calculateHash(sessionToken, method, params, ctx);
		}
		if (!realHash.equals(verifyHash)) {
			Log.d("Storm8", "The new hash function doesn't match. Got: " + verifyHash + ", expected: " + realHash);
			Log.d("Storm8", "Input: " + method + ", " + ctx);
			System.exit(1);
		}
		// BASE_HOST (scheme, host and optional port) overrides the default API server.
		String baseHost = ConfigManager.instance().stringValue(ConfigManager.C_BASE_HOST);
		String url = (baseHost.length() > 0 ? baseHost : "https://api.game-service.example") + "/api.php?" + "cv=" + "1.6.0.8g"
				+ "&method=" + method + "&ctx=" + URLEncoder.encode(ctx)
				+ "&nflrt=" + URLEncoder.encode(restaurantNflrt) + "&st="
				+ URLEncoder.encode(sessionToken) + "&sh="
				+ URLEncoder.encode(realHash);

		// Null means every attempt failed or a non-retried error occurred.
		final StormHashMap result = executeHttpRequest(httpClient, apiCall, url, params, RETRIES);

		// BACKGROUND THREAD FINISHED
		if (apiCall.synchronously) {
			synchronized (apiCall) {
				apiCall.notify();
			}
		}

		// A null result is also delivered, where it becomes a connection error for the call's
		// delegate.
		RootAppBase.runOnUiThread (new Runnable() {
			final ApiCall  apiCall_ = apiCall;
			final StormHashMap result_ = result;
			public void run ()
			{
				receivedApiCallResult(apiCall_, result_);
			}
		});
		if (result == null) return false;
		
		StormHashMap callResult = result.getDictionary("callResult");
		if (callResult == null)	return false;
		
		if (!callSucceeded(callResult)) return false;			
		if (!callResult.getBoolean("success")) return false;
		
		return true;
}

	/**
	 * Recursive: retry counts the attempts left after this one, and each failure that is retried
	 * calls again with retry - 1 until it drops below 0.
	 */
	protected StormHashMap executeHttpRequest(HttpClient httpClient, final ApiCall apiCall, String url, String parameters, int retry) {
		if (retry < 0) {
			return null;
		}
		
		// Exponential back-off before each retry
		int backOff = RETRIES - retry;
		// With RETRIES 2: retry 2 gives backOff 0 and no wait, retry 1 gives 1 << 0 times 1000 =
		// 1000 ms, and retry 0 gives 1 << 1 times 1000 = 2000 ms.
		int backOffTime = backOff <= 0 ? 0 : (1 << (backOff - 1)) * RETRY_INTERVAL;
		if (backOffTime > 0) {
			try {
				Thread.sleep(backOffTime);
			} catch (InterruptedException e) {
			}
		}

		StormHashMap result = null;
		try {
			AppBase.markTime("execute " + apiCall.method + ":start HTTP request");
            HttpRequestBase method;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
			// The whole JSON payload travels as the single form field "p", UTF-8 encoded in either
			// the URL or the body.
			nvps.add(new BasicNameValuePair("p", parameters));
			if (!usePost || parameters.length() < 100) {
	            method = new HttpGet(url + "&"
		                + URLEncodedUtils.format(nvps, "UTF-8"));
				if (useCompression)
					method.setHeader("Accept-Encoding", "gzip,deflate");
			} else {
				method = new HttpPost(url);
	            if (useCompression)
	                method.setHeader("Accept-Encoding", "gzip,deflate");
				((HttpPost) (method))
						.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			}
			HttpResponse response = httpClient.execute(method);
	
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				AppBase.markTime("execute " + apiCall.method + ":processing HTTP result");
				
				InputStream rawin = entity.getContent();

				InputStream in = rawin;
				// Any other encoding value is read as raw bytes.
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					if (contentEncoding.getValue().equals("gzip")) {
						in = new GZIPInputStream(rawin);
					}

					if (contentEncoding.getValue().equals("deflate")) {
						in = new InflaterInputStream(rawin);
					}
				}

				// readLine drops line terminators, so a multi-line reply is joined into one string
				// before parsing.
				BufferedReader bIn = new BufferedReader(new InputStreamReader(in));

				String current;
				StringBuffer buffer = new StringBuffer();
				while ((current = bIn.readLine()) != null) {
					buffer.append(current);
				}
				in.close();
				bIn.close();
				String text = buffer.toString();

				AppBase.markTime("execute " + apiCall.method + ":before JSONObject " + text.length());

				result = JsonParserJackson.instance().parse(text);
				// A reply without gameData stores "" as the version, the same value getString
				// gives for a missing key.
				if ("login".equals(apiCall.method)) {
					cachedJsonString = text;
					StormHashMap gameData = result.getDictionary("gameData");
					if (gameData != null) {
						cachedSystemDataVersion = gameData.getString("systemDataVersion");
					} else {
						cachedSystemDataVersion = "";
					}
				}
				AppBase.markTime("execute " + apiCall.method + ":after generating map");
				System.gc();
				AppBase.markTime("execute " + apiCall.method + ":after gc");
				
			} else {
				// A reply with no entity counts as a failed attempt and is retried.
				result = executeHttpRequest(httpClient, apiCall, url, parameters, retry - 1);
			}
		} catch (UnsupportedEncodingException ignored) {
            Log.e("Storm8", "", ignored);
		} catch (ClientProtocolException ignored) {
            Log.e("Storm8", "", ignored);
		} catch (IllegalStateException ignored) {
            Log.e("Storm8", "", ignored);
			// IllegalStateException and any other Exception, including a parse failure, retry with
			// one fewer attempt after the back-off delay.
			result = executeHttpRequest(httpClient, apiCall, url, parameters, retry - 1);
		} catch (UnknownHostException ignored) {
            Log.e("Storm8", "", ignored);
		} catch (NoRouteToHostException ignored) {
            Log.e("Storm8", "", ignored);
		} catch ( java.lang.OutOfMemoryError ignored) {
            Log.e("Storm8", "", ignored);
			System.gc();
		} catch (Exception ignored) {
			Log.e("Storm8", "StormApi IOException method:" + apiCall.method , ignored);    
			result = executeHttpRequest(httpClient, apiCall, url, parameters, retry - 1);
		}

		return result;
	}
	
	/**
	 * The base class treats every method as blocking, so all calls go through the worker queue
	 * unless a subclass overrides this.
	 */
	protected boolean isNonBlockingCall(String method) {
		return false;
	};

	protected boolean isBlockingCall(String method) {
		return !isNonBlockingCall(method);
	};
	
	/**
	 * Runs on the UI thread. A null result sends a connectionError map to the call's delegate
	 * only; otherwise gameData is merged first, then delegates fire as willReceiveResult, the
	 * call's apiCalledWithResult, and didReceiveResult.
	 */
	protected void receivedApiCallResult(ApiCall apiCall, StormHashMap result) {
		if (result == null) {
			if (apiCall.delegate != null) {
				StormHashMap error = new StormHashMap();
				error.put("success", new Boolean(false));
				error.put("connectionError", new Boolean(true));
				apiCall.delegate.apiCalledWithResult(error);
			}
			return;
		}
		StormHashMap gameData = result.getDictionary("gameData");
		if (gameData != null) {
			RootGameContext gameContext = (RootGameContext)ConfigManager
					.instance().getValue("GameContext");
			gameContext.mergeChanges(gameData);

			updateGameData(gameData);
			
			if (gameData.containsKey("userInfo")) {
				gameContext.cacheUserInfo();
			}
		}

		StormHashMap callResult = result.getDictionary("callResult");
		if (callResult == null) {
			callResult = new StormHashMap();
			// A reply without callResult is reported as a plain failure.
			callResult.put("success", new Boolean(false));
		}
		if (delegate != null) {
			delegate.willReceiveResult(callResult);
		}

		if (apiCall.delegate != null) {
			apiCall.delegate.apiCalledWithResult(callResult);
		}
		if (delegate != null) {
			delegate.didReceiveResult(callResult);
		}
	}

	/**
	 * Worker loop: it waits on the queue while the queue is empty and polls again after waking; a
	 * null from a spurious wake or interrupt just loops.
	 */
	public void run() {
		while (true) {
			ApiCall apiCall;
			synchronized (queue) {
				apiCall = queue.poll();
				if (apiCall == null) {
					try {
						queue.wait();
					} catch (InterruptedException ignored) {
					}
					apiCall = queue.poll();
				}
			}
			if (apiCall != null) {
                HttpClient httpClient = checkOutHttpClient();
				// When a blocking call fails, every call still queued is failed without being
				// sent: delegates get success false, synchronous callers are woken, and the queue
				// is emptied.
				if (!executeApiCall(httpClient, apiCall)) {
					synchronized (queue) {
				        RootAppBase.runOnUiThread (new Runnable() {
				        	public Queue<ApiCall> pendingCalls;;
				        	
				        	Runnable init(Queue<ApiCall> q) {
				        		// The copy is taken while the queue lock is held, because the
				        		// queue is cleared before this runnable reaches the UI thread.
				        		pendingCalls = new LinkedList<ApiCall>(q);
				        		return this;
				        	}
				        	
				        	public void run() {
				    			StormHashMap result = new StormHashMap();
				    			result.put("success", false);
				        		for (ApiCall call : pendingCalls) {
				        			if (call.delegate != null) {
				        				call.delegate.apiCalledWithResult(result);
				        			}
				        		}			        		
				        	}
				        }.init(queue));
				        for (ApiCall call : queue) {
				        	if (call.synchronously) {
				        		synchronized (call) {
				        			call.notify();
				        		}
				        	}
				        }
				        queue.clear();
					}
				}
                checkInHttpClient(httpClient);
			}
		}
	}

	public void setAccountNameEmailPasswordDelegate(final String accountName,
			final String email, final String password,
			final StormApiRequestDelegate delegate) {
		
		StormHashMap params = new StormHashMap();
		// Null or empty fields are left out, so only the credentials given are sent.
		if (accountName != null && accountName.length() > 0)
			params.put("accountName", accountName);
		if (email != null && email.length() > 0)
			params.put("email", email);
		if (password != null && password.length() > 0)
			params.put("password", password);
		asyncCallMethod("setCredentials", params, delegate);
	}

	public void setDeviceToken(final String token,
			final StormApiRequestDelegate delegate) {
		// A null or empty token makes no call at all, so the delegate is never invoked.
		if (token != null && token.length() > 0) {
			StormHashMap params = new StormHashMap();
			params.put("deviceToken", token);
			asyncCallMethod("setDeviceToken", params, delegate);
		}
	}
    
    public void askForPasswordResetDelegate (final String email, StormApiRequestDelegate delegate) {
        StormHashMap params = new StormHashMap();
        // An empty email is omitted, but the request is still sent.
        if (email != null && email.length() > 0)
            params.put("email", email);
        asyncCallMethod("sendPasswordReset", params, delegate);
    }
}
