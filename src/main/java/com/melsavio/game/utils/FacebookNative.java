/*
 * Bridges a native game engine to the Facebook SDK. Native code calls the static jni methods,
 * which forward to one lazily created instance, and results go back through the native methods.
 * Work that touches the SDK or the activity is posted to the UI thread. Graph replies are turned
 * into UserInfo arrays and handed to native code on the GL thread through queueEvent. onCreate
 * must run first, because it stores the activity and surface view and creates the callback manager
 * that onActivityResult feeds. After a successful login, user info and friends are both requested,
 * and nativeLoginFinished fires once both replies have been delivered.
 */
package com.melsavio.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNative {

    /**
     * Created in onCreate and shared by the login, game request and invite dialog callbacks; it
     * stays null until onCreate has run.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    private Activity gameActivity;
    /**
     * Created by the first getInstance call and then reused by every jni entry point, so all of
     * them share one set of fields.
     */
    private static FacebookNative mInstance = null;
    private GLSurfaceView gameSurfaceView;

    private FacebookNative() {

    }

    public static FacebookNative getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookNative();
        }
        return mInstance;
    }

    /**
     * Implemented in native code. Each is called from inside a queueEvent runnable, so it runs on
     * the GL thread. The size argument always equals the array length.
     */
    private static native void nativeUpdateInviteAbleFriend(UserInfo user[], int size);
    private static native void nativeUpdateFriendsList(UserInfo user[], int size);
    private static native void nativeUpdateUserInfo(UserInfo user);
    private static native void nativeLoginFinished();
    private static native void nativeInviteSuccessed();
    private static native void nativeInviteCanceled();
    private static native void nativeInviteError();

    /**
     * Stores the game activity and its GL surface view, which every later request and callback
     * uses. It initializes the SDK with debug logging on and creates the callback manager. It then
     * registers the login callback, whose success path starts the user and friends fetch.
     */
    public void onCreate(final Activity activity, final GLSurfaceView surfaceView) {
        gameSurfaceView = surfaceView;
        gameActivity = activity;
        FacebookSdk.sdkInitialize(activity);
        FacebookSdk.setIsDebugEnabled(true);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        onLoginSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    /**
     * Returns whether the callback manager handled the result. This is how login and dialog
     * results reach the registered callbacks. It throws a NullPointerException if onCreate has not
     * run yet.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
    }

    /**
     * Both flags are set by onLoginSuccess and each is cleared by the first matching reply, so one
     * login adds at most one count per kind.
     */
    private boolean updateUserData = false;
    private boolean updateFriendData = false;

    // Counts the login data updates received; login is finished once both user info and friends arrived.
    private int loginUpdateCount;

    /**
     * Resets the counter before issuing both requests, and the replies may arrive in either order.
     * For example, friends arrive first and the count becomes 1; user info arrives next, the count
     * becomes 2, and nativeLoginFinished is called.
     */
    private void onLoginSuccess(LoginResult loginResult) {
        updateUserData = true;
        updateFriendData = true;
        loginUpdateCount = 0;
        updateUserInfo();
        updateFriendsList();
    }

    private void onLoginCancel() {
    }

    private void onLoginError(FacebookException exception) {
    }

    /**
     * Reads id, name and picture.data.url from each invitable_friends entry. A null array, such as
     * a failed request, produces no native call at all.
     */
    private void onUpdateInviteAbleFriend(final JSONArray data) {
        if (data == null) return;
        final int dataSize = data.length();
        final UserInfo[] dataArray = new UserInfo[dataSize];

        for (int i = 0; i < dataSize; i++) {
            try {
                JSONObject user = data.getJSONObject(i);
                String userID = user.getString("id");
                String userName = user.getString("name");
                String image = user.getJSONObject("picture").getJSONObject("data").getString("url");
                dataArray[i] = new UserInfo(userID, userName, image);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array and size are final so the runnable can capture them; the native call then
        // happens on the GL thread.
        gameSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeUpdateInviteAbleFriend(dataArray, dataSize);
            }
        });
    }

    /**
     * Same conversion as for invitable friends, but without the picture URL, so each UserInfo
     * image is null.
     */
    private void onUpdateFriendsList(final JSONArray data) {
        if (data == null) return;
        final int dataSize = data.length();
        final UserInfo[] dataArray = new UserInfo[dataSize];

        for (int i = 0; i < dataSize; i++) {
            try {
                JSONObject user = data.getJSONObject(i);
                String userID = user.getString("id");
                String userName = user.getString("name");
                dataArray[i] = new UserInfo(userID, userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        gameSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeUpdateFriendsList(dataArray, dataSize);
                // Only the first friends reply after a login counts toward loginUpdateCount. Later
                // refreshes through jniUpdateFriendsList only forward the list.
                if (updateFriendData) {
                    updateFriendData = false;
                    loginUpdateCount++;
                    if(loginUpdateCount == 2){
                        nativeLoginFinished();
                    }
                }
            }
        });
    }

    /**
     * If id or name is missing, the exception is logged and nothing is queued. In that case the
     * user-info count for the current login is not added and nativeLoginFinished is not reached.
     */
    private void onUpdateUserInfo(final JSONObject data) {
        if (data == null) return;
        try {
            String userID = data.getString("id");
            String userName = data.getString("name");
            final UserInfo user = new UserInfo(userID, userName);

            gameSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeUpdateUserInfo(user);
                    // Only the first reply after a login counts toward loginUpdateCount; refreshes
                    // through jniUpdateUserInfo only forward the user.
                    if (updateUserData) {
                        updateUserData = false;
                        loginUpdateCount++;
                        if(loginUpdateCount == 2){
                            nativeLoginFinished();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the login UI only when there is no token or it has expired. With a valid token
     * nothing happens, so no login callback and no nativeLoginFinished follow.
     */
    public void showLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginManager.getInstance().logInWithReadPermissions(
                            gameActivity,
                            Arrays.asList("public_profile", "user_friends"));
                }
            });
        }
    }

    /**
     * Returns silently without a valid token. Otherwise it builds the request on the UI thread and
     * runs it asynchronously, and the reply array, possibly null, goes to onUpdateFriendsList.
     */
    private void updateFriendsList() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) return;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                        accessToken,
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(
                                    JSONArray objects, GraphResponse response) {
                                onUpdateFriendsList(objects);
                            }
                        }
                );
                request.executeAsync();
            }
        });
    }

    /**
     * Asks /me/invitable_friends with a limit of 5000 in a single page. A reply without a JSON
     * body or without a data array passes null on, and that null is then ignored.
     */
    private void getInviteAbleFriends() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) return;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest.Callback handler = new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject ret = response.getJSONObject();
                        JSONArray arrData = null;
                        if (ret != null) {
                            arrData = ret.optJSONArray("data");
                        }
                        onUpdateInviteAbleFriend(arrData);
                    }
                };
                Bundle bundle = new Bundle(2);
                bundle.putString("limit", "5000");
                GraphRequest request = new GraphRequest(accessToken, "/me/invitable_friends", bundle, HttpMethod.GET, handler);
                request.executeAsync();
            }
        });
    }

    private void requestFriend() {
        GameRequestDialog requestDialog = new GameRequestDialog(gameActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                result.getRequestId();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }


    /**
     * Fetches the current user's profile asynchronously; a null object from a failed request is
     * dropped before reaching onUpdateUserInfo.
     */
    private void updateUserInfo() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) return;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    onUpdateUserInfo(object);
                                }
                            }
                        }
                );
                request.executeAsync();
            }
        });
    }

    /**
     * Checks for the Facebook app package first. getPackageInfo throws when the app is absent, so
     * the catch opens the web page instead. Any exception from the first startActivity also lands
     * in that fallback.
     */
    private void showPage(final String pageID) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    gameActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageID));
                    gameActivity.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageID));
                    gameActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Checks canShow before posting to the UI thread; when it is false, nothing is shown and no
     * native invite callback fires. Each of the three dialog outcomes is forwarded to native code
     * on the GL thread.
     */
    public void showDialogInvite(final String appLink, final String previewImageLink) {
        if (AppInviteDialog.canShow()) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLink)
                            .setPreviewImageUrl(previewImageLink)
                            .build();
                    AppInviteDialog appInviteDialog = new AppInviteDialog(gameActivity);
                    appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            gameSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    nativeInviteSuccessed();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            gameSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    nativeInviteCanceled();
                                }
                            });
                        }

                        @Override
                        public void onError(FacebookException e) {
                            gameSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    nativeInviteError();
                                }
                            });
                        }

                    });
                    appInviteDialog.show(content);
                }
            });
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing
     * FacebookNative. image is set only by the three-argument constructor, which is used for
     * invitable friends.
     */
    public class UserInfo {
        private String username;
        private String userid;
        private String image;

        public UserInfo(String id, String name) {
            userid = id;
            username = name;
        }

        public UserInfo(String id, String name, String imageUrl) {
            userid = id;
            username = name;
            image = imageUrl;
        }

        public String getImage() {
           return image;
        }

        public String getUserID() {
            return userid;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * Static entry points for native code; each one resolves the shared instance through
     * getInstance and forwards to it.
     */
    public static void jniShowLogin() {
        getInstance().showLogin();
    }

    public static void jniUpdateFriendsList() {
        getInstance().updateFriendsList();
    }

    public static void jniUpdateUserInfo() {
        getInstance().updateUserInfo();
    }

    public static void jniShowPage(String pageID) {
        getInstance().showPage(pageID);
    }

    public static void jniShowInviteDialog(String appLink, String previewImageLink) {
        getInstance().showDialogInvite(appLink, previewImageLink);
    }

    public static void jniGetInviteAbleFriend(){
        getInstance().getInviteAbleFriends();
    }
}
