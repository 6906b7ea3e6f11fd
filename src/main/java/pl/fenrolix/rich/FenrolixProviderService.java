/*
 * Runs the phone side of an accessory link with a watch app. The service accepts incoming
 * connections, gives each one an id and hands the map of live connections to the application
 * object. Each message from the watch is JSON naming a function. The phone answers with the
 * current day cached in settings, loads an image and returns it as a bitmap, or marks a meal or
 * workout done on the server and then caches and pushes back the refreshed day. Replies go out on
 * background threads over the connection found by its id in the shared map.
 */
package pl.fenrolix.rich;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import org.json.JSONObject;

import pl.fenrolix.application.FenrolixApplication;
import pl.fenrolix.db.DatabaseManager;
import pl.fenrolix.net.JsonRequest;
import pl.fenrolix.net.enums.GearFunction;
import pl.fenrolix.net.enums.PaymentsType;
import pl.fenrolix.net.enums.ScenarioMealStatus;
import pl.fenrolix.net.enums.ScenarioMealType;
import pl.fenrolix.net.enums.WorkoutType;
import pl.fenrolix.net.model.CurrentDay;
import pl.fenrolix.net.model.CurrentDayData;
import pl.fenrolix.net.model.GearObject;
import pl.fenrolix.net.requests.GearCurrentDayRequest;
import pl.fenrolix.net.requests.GearImageRequest;
import pl.fenrolix.net.requests.MealStatusRequest;
import pl.fenrolix.net.requests.WorkoutStatusRequest;
import pl.fenrolix.utils.DateUtils;
import pl.fenrolix.utils.ImageUtils;
import pl.fenrolix.utils.ObjectSerializer;
import pl.fenrolix.utils.ThumborUtils;

/**
 * The constructor passes the socket class to SAAgent, so the SDK creates a
 * HelloAccessoryProviderConnection for each accepted link and delivers events to the callbacks
 * below.
 */
public class FenrolixProviderService extends SAAgent {

    /**
     * Live connections keyed by connection id. The map is created on the first successful
     * connection, and the same instance is given to the application object and used by every
     * connection's send().
     */
    HashMap<Integer, HelloAccessoryProviderConnection> mConnectionsMap;
    public static final String TAG = "FenrolixProvider";
    public Context mContext;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Overwritten with false at the start of every connection request.
     */
    public Boolean isAuthentication;

    public FenrolixProviderService() {
        super(TAG, HelloAccessoryProviderConnection.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SA mAccessory = new SA();

        try {
            // Initialization must succeed before the agent can take any connection; both failure
            // paths end the service.
            mAccessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            // the device does not support the accessory SDK, so the service stops itself
            stopSelf();
        } catch (Exception e1) {
            e1.printStackTrace();
            // the accessory SDK cannot be used, so the service stops itself
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns the local binder, so in-process clients reach this service object
        // directly.
        return mBinder;
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {

    }

    /**
     * Accepts the peer only when its certificate key equals this app's signing public key byte for
     * byte. A null key, a mismatch or another authentication type leaves the request neither
     * accepted nor rejected here.
     */
    @Override
    protected void onAuthenticationResponse(SAPeerAgent uPeerAgent, SAAuthenticationToken authToken, int error) {
        boolean isIdentical = true;
        // 1548: certificate authentication, 1547: no authentication
        if (authToken.getAuthenticationType() == 1548) {

            mContext = getApplicationContext();

            byte[] myAppKey = getApplicationCertificate(mContext);
            //Verify Peer Accessory application's authentication key if needed.
            //Check the key length

            if (authToken.getKey() != null) {
                // Lengths are compared first, so the loop below can index both arrays with the
                // same bound.
                if (authToken.getKey().length != myAppKey.length) {
                    isIdentical = false;
                } else {
                    // The loop does not stop at the first difference and any mismatch clears the
                    // flag; for example {1,2,3} against {1,9,3} differs at index 1, so the peer is
                    // not accepted.
                    for (int i = 0; i < authToken.getKey().length; i++) {
                        if (authToken.getKey()[i] != myAppKey[i])
                            isIdentical = false;
                    }
                }

                if (isIdentical){
                    acceptServiceConnectionRequest(uPeerAgent);
                }
            }
        } else if (authToken.getAuthenticationType() == 1547) {
            Log.e(TAG, "onAuthenticationResponse : CERT_TYPE(NONE)");
        }

    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket thisConnection,
                                               int result) {
        // 0: connection established, 1029: connection already exists
        if (result == 0) {
            if (thisConnection != null) {
                HelloAccessoryProviderConnection myConnection =
                        (HelloAccessoryProviderConnection) thisConnection;

                // The map is created here on the first successful connection and reused after
                // that, so earlier entries stay in it.
                if (mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<Integer, HelloAccessoryProviderConnection>();
                }
                // Masking with 255 keeps the low eight bits of the clock, so ids range from 0 to
                // 255; for example a timestamp of 1000 gives 1000 & 255 = 232.
                myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);
                mConnectionsMap.put(myConnection.mConnectionId, myConnection);
                // The application object receives the same map instance and the id of the newest
                // connection.
                FenrolixApplication.getInstance().setMap(mConnectionsMap);
                FenrolixApplication.getInstance().setId(myConnection.mConnectionId);
            }
        } else if (result == 1029) {
            Log.e(TAG, "onServiceConnectionResponse, CONNECTION_ALREADY_EXIST");
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // Because the flag is set to false just before the test, every request takes the accept
        // branch and authenticatePeerAgent is not reached.
        isAuthentication = false;
        if (isAuthentication) {
            authenticatePeerAgent(peerAgent);
        } else {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    /**
     * Returns the encoded public key of this package's first signing certificate. It returns null
     * if the context is null, the package lookup fails, the package has no signatures or
     * certificate parsing throws.
     */
    private static byte[] getApplicationCertificate(Context context) {
        if (context == null) {
            return null;
        }

        byte[] certificate = null;
        String packagename = context.getPackageName();
        if (context != null) {
            PackageInfo packageinfo = null;
            try {
                packageinfo = context.getPackageManager().getPackageInfo(packagename,
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            if (packageinfo == null)
                return null;

            Signature[] signatures = packageinfo.signatures;

            if (signatures != null) {
                CertificateFactory cf = null;
                try {
                    cf = CertificateFactory.getInstance("X.509");

                    // Only the first signature is examined when the package has several.
                    ByteArrayInputStream stream = new ByteArrayInputStream(
                            signatures[0].toByteArray());
                    X509Certificate x509cert;

                    x509cert = X509Certificate.getInstance(stream);

                    PublicKey publickey = x509cert.getPublicKey();
                    certificate = publickey.getEncoded();
                } catch (java.security.cert.CertificateException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
            }
        }
        return certificate;
    }

    /**
     * One instance exists per accepted link and is created by the SDK from the class given to the
     * agent. Its id is set by the outer service once the connection succeeds.
     */
    public class HelloAccessoryProviderConnection extends SASocket {

        public HelloAccessoryProviderConnection() {
            super(HelloAccessoryProviderConnection.class.getName());
        }

        /**
         * Key of this connection in the shared map; send() and onServiceConnectionLost both look
         * it up, so it must be set before either runs.
         */
        private int mConnectionId;

        @Override
        public void onError(int channelId, String errorString, int error) {
        }

        /**
         * The payload is decoded with the platform default charset and parsed by Gson into a
         * GearObject. The request id it carries is echoed in each reply.
         */
        @Override
        public void onReceive(int channelId, byte[] data) {
            String strToUpdateUI = new String(data);

            Gson gson = new Gson();
            final GearObject object = gson.fromJson(strToUpdateUI, GearObject.class);

            Context context = getApplicationContext();

            if (context != null) {

                // The function name picks one of four branches; a name matching none of them sends
                // no reply.
                if (object.getFunction().equals(GearFunction.CURRENT_DAY.getName())) {
                    String currentDayData = FenrolixApplication.loadStringFromSettings("gear_current_day", context);

                    // An empty cached value means no day has been stored yet, and an absent
                    // Optional after deserializing also sends nothing.
                    if (!currentDayData.equals("")) {
                        Optional<Object> currentDay = ObjectSerializer.getInstance().deserialize(currentDayData);
                        if (currentDay.isPresent()) {
                            send(GearCurrentDayRequest.getString(object.getId(), GearFunction.CURRENT_DAY, (CurrentDay) currentDay.get()));
                        }
                    }

                } else if (object.getFunction().equals(GearFunction.IMAGE_BIG.getName())) {
                    // Loading is asynchronous. Success sends the bitmap and failure sends the same
                    // reply type with a null bitmap, so either outcome produces one reply.
                    Target bigTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            send(GearImageRequest.getString(object.getId(), GearFunction.IMAGE_BIG, bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            send(GearImageRequest.getString(object.getId(), GearFunction.IMAGE_BIG, null));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    // The large image URL is built from the image value sent by the watch.
                    ImageUtils.loadImage(ThumborUtils.getGearBig(object.getImage()), context, bigTarget);
                } else if (object.getFunction().equals(GearFunction.IMAGE_SMALL.getName())) {
                    Target smallTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            send(GearImageRequest.getString(object.getId(), GearFunction.IMAGE_SMALL, bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            send(GearImageRequest.getString(object.getId(), GearFunction.IMAGE_SMALL, null));
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    // Same as the large image branch, but with the small image URL and the
                    // IMAGE_SMALL reply type.
                    ImageUtils.loadImage(ThumborUtils.getGearSmall(object.getImage()), context, smallTarget);

                } else if (object.getFunction().equals(GearFunction.DASHBOARD_ITEM.getName())) {

                    // Workout items ignore the status field and are always reported as completed.
                    if (object.getLabel().equals(ScenarioMealType.WORKOUT.getName())) {
                        sendWorkoutStatus(context, object.getId());
                    } else {
                        // Only a status equal to the on-time planned-meal name counts as on time;
                        // any other status is reported as not on time. In both cases free users
                        // are reported as having eaten another meal.
                        if (object.getStatus().equals(ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME.getName())) {

                            String appType = FenrolixApplication.loadStringFromSettings("app_premium", context);
                            ScenarioMealStatus scenarioMealStatus;
                            if (appType.equals(PaymentsType.FREE.getName())) {
                                scenarioMealStatus = ScenarioMealStatus.EATEN_OTHER_MEAL_ON_TIME;
                            } else {
                                scenarioMealStatus = ScenarioMealStatus.EATEN_FENROLIX_MEAL_ON_TIME;
                            }
                            sendMealStatus(context, object.getLabel(), scenarioMealStatus, object.getId());
                        } else {
                            String appType = FenrolixApplication.loadStringFromSettings("app_premium", context);
                            ScenarioMealStatus scenarioMealStatus;
                            if (appType.equals(PaymentsType.FREE.getName())) {
                                scenarioMealStatus = ScenarioMealStatus.EATEN_OTHER_MEAL_NOT_ON_TIME;
                            } else {
                                scenarioMealStatus = ScenarioMealStatus.EATEN_FENROLIX_MEAL_NOT_ON_TIME;
                            }
                            sendMealStatus(context, object.getLabel(), scenarioMealStatus, object.getId());
                        }
                    }
                }
            }
        }

        /**
         * The connection is looked up in the shared map by its own id rather than used directly,
         * so once the link is removed from the map its replies are silently dropped. Each message
         * gets a new thread, so the calling callback returns at once, and two messages sent close
         * together have no guaranteed order.
         */
        private void send(final String message) {
            final FenrolixProviderService.HelloAccessoryProviderConnection uHandler =
                    mConnectionsMap.get(mConnectionId);
            if(uHandler == null){
                return;
            }else {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // 144 is the service channel id
                            uHandler.send(144, message.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        }

        /**
         * A successful response is recorded locally and the refreshed day is pushed back. A failed
         * one is still answered, with a DASHBOARD_ITEM reply that carries no day.
         */
        private void sendMealStatus(final Context context, final String type, ScenarioMealStatus scenarioMealStatus, final int id) {

            JSONObject jsonObject = MealStatusRequest.getJson(scenarioMealStatus, type, context);
            JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.mealplanner.example/api/meals/current_day/meal_status", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    DatabaseManager manager = DatabaseManager.getInstance();
                    manager.insertItemDone(type);

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    CurrentDayData currentDayData = gson.fromJson(response.toString(), CurrentDayData.class);

                    saveCurrentDay(currentDayData.getCurrentDay(), id);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    send(GearCurrentDayRequest.getString(id, GearFunction.DASHBOARD_ITEM, null));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                    headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                    return headers;
                }
            };
            FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
        }

        /**
         * The day is cached before it is sent, so a later CURRENT_DAY request returns the same
         * data. If serialization fails, neither the cache nor the watch is updated.
         */
        private void saveCurrentDay(CurrentDay currentDay, int id) {
            Optional<String> stringOptional = ObjectSerializer.getInstance().serialize(currentDay);
            if (stringOptional.isPresent()) {
                FenrolixApplication.saveToSettings("gear_current_day", stringOptional.get());
                send(GearCurrentDayRequest.getString(id, GearFunction.CURRENT_DAY, currentDay));
            }
        }

        /**
         * Follows the same request and reply pattern as sendMealStatus, always sending COMPLETED
         * and recording the workout label locally.
         */
        private void sendWorkoutStatus(final Context context, final int id) {

            JSONObject object = WorkoutStatusRequest.getJson(WorkoutType.COMPLETED, context);
            JsonRequest objectRequest = new JsonRequest(Request.Method.PUT, "https://api2.mealplanner.example/api/workouts/current_day/workout_status", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    DatabaseManager manager = DatabaseManager.getInstance();
                    manager.insertItemDone(ScenarioMealType.WORKOUT.getName());

                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    CurrentDayData currentDayData = gson.fromJson(response.toString(), CurrentDayData.class);


                    saveCurrentDay(currentDayData.getCurrentDay(), id);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    send(GearCurrentDayRequest.getString(id, GearFunction.DASHBOARD_ITEM, null));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Access-Token", FenrolixApplication.loadUserToken());
                    headers.put("X-Device-Datetime", DateUtils.getHeaderTime());
                    return headers;
                }
            };
            FenrolixApplication.getInstance().getRequestQueue().add(objectRequest);
        }

        /**
         * After removal, send() on this connection finds no entry and returns without writing.
         */
        @Override
        protected void onServiceConnectionLost(int errorCode) {
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
            }
        }
    }


    /**
     * Returned from onBind; getService gives the bound client this service instance.
     */
    public class LocalBinder extends Binder {
        public FenrolixProviderService getService() {
            return FenrolixProviderService.this;
        }
    }
}
