/*
 * Deduplicates network requests per resource and routes their results back to the app. Each
 * request method runs under the object's lock. If an id is already stored for its resource key, it
 * returns that id; otherwise it takes a fresh id from the counter, records it and starts the
 * network service with a receiver bound to that key. Sign-in, social sign-in and sign-up share one
 * key, so only one authentication runs at a time and later calls get the first call's id. When a
 * result arrives, the receiver clears the key and, except for the token upload, sends a local
 * broadcast on ACTION_REQUEST_RESULT carrying the id and code so callers can match it to the id
 * they were given.
 */
package ru.pelraro.park.bughouse.network.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.park.bughouse.auth.oauth.socials.OAuthProviderFactory;

public class ServiceHelper {

	/**
	 * Resource keys for mPendingRequests; all three authentication calls use POST_AUTHENTICATE, so
	 * they block one another.
	 */
	private static final String GET_ACHIEVEMENTS = "GET_ACHIEVEMENTS";
	private static final String POST_AUTHENTICATE = "POST_AUTHENTICATE";
	private static final String POST_LOGOUT = "POST_LOGOUT";
	private static final String POST_FCM_TOKEN = "POST_FCM_TOKEN";
	private static final String LOG_TAG = ServiceHelper.class.getSimpleName();
	/**
	 * Action of every local broadcast the receivers send; listeners compare its EXTRA_REQUEST_ID
	 * with the id a request method returned.
	 */
	public static final String ACTION_REQUEST_RESULT = "ACTION_REQUEST_RESULT";

	private static ServiceHelper instance = null;
	private final Context mContext;
	/**
	 * incrementAndGet runs before first use, so issued ids start at 1; 0 is only the default that
	 * receivers read when the original intent carries no id.
	 */
	private AtomicLong mRequestIdGenerator = new AtomicLong();
	/**
	 * Maps a resource key to the id of its in-flight request; an entry lives from the request call
	 * until that resource's receiver removes it.
	 */
	private Map<String, Long> mPendingRequests = new HashMap<>();

	/**
	 * Results arrive on the service's thread, so the map is only touched under this object's lock,
	 * as the request methods touch it.
	 */
	private synchronized void removePendingRequest(String resource) {
		mPendingRequests.remove(resource);
	}

	private ServiceHelper(Context context) {
		// Holding the application context rather than the caller's keeps the singleton from
		// retaining an activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; once instance is set, later arguments are ignored.
	 */
	public static ServiceHelper get(Context context) {
		if (instance == null) {
			instance = new ServiceHelper(context);
		}
		return instance;
	}

	/**
	 * Searches the values, so it answers for an id of any resource; once a receiver has removed
	 * the entry, the id reports false.
	 */
	public synchronized boolean isRequestPending(long requestId) {
		return mPendingRequests.containsValue(requestId);
	}

	/**
	 * While an upload is in flight this returns its id and drops the new token, so only the first
	 * token reaches the service until the entry is cleared.
	 */
	public synchronized long sendFcmToken(String token) {
		long requestId;
		if (mPendingRequests.containsKey(POST_FCM_TOKEN)) {
			requestId = mPendingRequests.get(POST_FCM_TOKEN);
		} else {

			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(POST_FCM_TOKEN, requestId);

			FcmTokenResultReceiver receiver = new FcmTokenResultReceiver(
					null, POST_FCM_TOKEN);
			BughouseNetworkService.startFcmTokenService(mContext,
					receiver, requestId, token);
		}

		return requestId;
	}

	/**
	 * While signIn, signUp or another social sign-in is pending, this returns that request's id
	 * and the token and provider are not sent.
	 */
	public synchronized long socialSignIn(String token, OAuthProviderFactory.OAuthProviderEnum oAuthProvider) {
		long requestId;
		if (mPendingRequests.containsKey(POST_AUTHENTICATE)) {
			requestId = mPendingRequests.get(POST_AUTHENTICATE);
		} else {

			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(POST_AUTHENTICATE, requestId);

			AuthenticationResultReceiver receiver = new AuthenticationResultReceiver(
					null, POST_AUTHENTICATE);
			BughouseNetworkService.startSocialSignInService(mContext,
					receiver, requestId, token, oAuthProvider);
		}

		return requestId;
	}

	/**
	 * For example, calling signIn twice before any result returns the same id, say 3, both times,
	 * and the service starts only once.
	 */
	public synchronized long signIn(String login, String password) {
		long requestId;
		if (mPendingRequests.containsKey(POST_AUTHENTICATE)) {
			requestId = mPendingRequests.get(POST_AUTHENTICATE);
		} else {

			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(POST_AUTHENTICATE, requestId);

			AuthenticationResultReceiver receiver = new AuthenticationResultReceiver(
					null, POST_AUTHENTICATE);
			BughouseNetworkService.startSignInService(mContext,
					receiver, requestId, login, password);
		}

		return requestId;
	}

	/**
	 * The service call takes email before login, the reverse of this method's parameter order.
	 */
	public synchronized long signUp(String login, String email, String password) {
		long requestId;
		if (mPendingRequests.containsKey(POST_AUTHENTICATE)) {
			requestId = mPendingRequests.get(POST_AUTHENTICATE);
		} else {

			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(POST_AUTHENTICATE, requestId);

			AuthenticationResultReceiver receiver =
					new AuthenticationResultReceiver(null, POST_AUTHENTICATE);
			BughouseNetworkService.startSignUpService(mContext,
					receiver, requestId, email, login, password);
		}

		return requestId;
	}

	public synchronized long signOut() {
		long requestId;
		if (mPendingRequests.containsKey(POST_LOGOUT)) {
			requestId = mPendingRequests.get(POST_LOGOUT);
		} else {
			Log.d("signOut", "serviceHelperSignOut");
			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(POST_LOGOUT, requestId);

			LogOutResultReceiver receiver =
					new LogOutResultReceiver(null, POST_LOGOUT);
			BughouseNetworkService.startSignOutService(mContext, receiver, requestId);
		}
		return requestId;
	}

	/**
	 * Listeners get the full result bundle for any non-zero code; see AchievementsResultReceiver.
	 */
	public synchronized long getAchievements() {
		long requestId;
		if (mPendingRequests.containsKey(GET_ACHIEVEMENTS)) {
			requestId = mPendingRequests.get(GET_ACHIEVEMENTS);
		} else {

			requestId = mRequestIdGenerator.incrementAndGet();
			mPendingRequests.put(GET_ACHIEVEMENTS, requestId);

			AchievementsResultReceiver receiver = new AchievementsResultReceiver(null, GET_ACHIEVEMENTS);
			BughouseNetworkService.startAchievementsService(mContext, receiver, requestId);
		}

		return requestId;
	}

	/**
	 * Sends no broadcast, so a caller of sendFcmToken can learn the outcome only through
	 * isRequestPending.
	 */
	private class FcmTokenResultReceiver extends ResultReceiver {
		private final String mResource;

		public FcmTokenResultReceiver(Handler handler, String resource) {
			super(handler);
			mResource = resource;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Any code but 200 means the token was not bound: 0 when the request failed, else the
			// server's refusal. Removing the entry lets a later call send the token again.
			if (resultCode != HttpURLConnection.HTTP_OK) {
				String message = "FCM token isn't send to server!";
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				removePendingRequest(mResource);
			} else {
				// On 200 the entry is cleared only when the original intent came back; otherwise
				// the key stays and later sendFcmToken calls keep returning the old id.
				Intent original =
						resultData.getParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT);
				if (original != null) {
					removePendingRequest(mResource);
				}
			}
		}
	}

	private class AuthenticationResultReceiver extends ResultReceiver {
		private final String mResource;

		public AuthenticationResultReceiver(Handler handler, String resource) {
			super(handler);
			mResource = resource;
		}

		/**
		 * Every branch builds the same kind of broadcast (id and code) and differs only in the
		 * extra fields it adds.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Log.d(LOG_TAG, "onReceiveResult, resultCode=" + resultCode);
			Intent original =
					resultData.getParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT);
			// With no original intent nothing happens: no broadcast, and the POST_AUTHENTICATE
			// entry stays, so later authentication calls keep returning the old id.
			if (original != null) {
				long requestId =
						original.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
				Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);
				// Code 0 gets a fallback message when the service supplied none, so listeners
				// always see some text.
				if (resultCode == 0) {
					String errorMessage =
							resultData.getString(BughouseNetworkService.ERROR_MESSAGE,
									"Auth message isn't send");
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID, requestId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
					broadcastIntent.putExtra(BughouseNetworkService.ERROR_MESSAGE, errorMessage);
					Log.w(LOG_TAG, errorMessage);
				} else if (resultCode == HttpURLConnection.HTTP_OK) {
					String sessionId =
							resultData.getString(BughouseNetworkService.EXTRA_SESSION_ID);
					String username = resultData.getString(BughouseNetworkService.EXTRA_USERNAME);
					String userId = resultData.getString(BughouseNetworkService.EXTRA_USER_ID);
					String userScore = resultData.getString(BughouseNetworkService.EXTRA_USER_SCORE);
					String userPhotoUri = resultData.getString(BughouseNetworkService.EXTRA_USER_PHOTO_URI);

					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID, requestId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_SESSION_ID, sessionId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_USERNAME, username);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_USER_ID, userId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_USER_SCORE, userScore);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_USER_PHOTO_URI, userPhotoUri);
				} else {
					String errorMessage =
							resultData.getString(BughouseNetworkService.ERROR_MESSAGE);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID, requestId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
					broadcastIntent.putExtra(BughouseNetworkService.ERROR_MESSAGE, errorMessage);
				}

				// The entry is cleared before listeners are told, so an authentication call made
				// from a listener starts a new request.
				removePendingRequest(mResource);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
			}
		}
	}

	private class LogOutResultReceiver extends ResultReceiver {
		private final String mResource;

		public LogOutResultReceiver(Handler handler, String resource) {
			super(handler);
			mResource = resource;
		}

		/**
		 * Broadcasts only the id and the code; nothing else from the result bundle is passed on.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Log.d("signOut", "LogOutResultReceiver onReceiveResult");
			Intent original =
					resultData.getParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT);
			if (original != null) {
				long requestId =
						original.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
				removePendingRequest(mResource);
				Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);
				broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID, requestId);
				broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
			}
		}
	}

	private class AchievementsResultReceiver extends ResultReceiver {
		private final String mResource;

		public AchievementsResultReceiver(Handler handler, String resource) {
			super(handler);
			mResource = resource;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// On code 0 a toast is shown, and listeners waiting on this id hear the code alone.
			if (resultCode == 0) {
				// Here the entry is removed even when the original intent is missing, unlike in
				// the other branch.
				String message = "Achieve message isn't send!";
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				removePendingRequest(mResource);
				Intent original =
						resultData.getParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT);
				if (original != null) {
					Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID,
							original.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0));
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
				}
			} else {
				Intent original =
						resultData.getParcelable(BughouseNetworkService.EXTRA_ORIGINAL_INTENT);
				if (original != null) {
					long requestId =
							original.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
					removePendingRequest(mResource);

					Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_REQUEST_ID, requestId);
					broadcastIntent.putExtra(BughouseNetworkService.EXTRA_RESULT_CODE, resultCode);
					// putExtras runs last, so a bundle key that matches EXTRA_REQUEST_ID or
					// EXTRA_RESULT_CODE replaces the value put just above.
					broadcastIntent.putExtras(resultData);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
				}
			}
		}
	}
}
