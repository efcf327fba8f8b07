/*
 * Owns the single Volley request queue the app sends requests through, backed by an Apache
 * HttpClient with a cookie store. Because every request added through add shares that client,
 * cookies the server sets (for example on login) are sent back on later requests. It also keeps
 * the session's current account, game and wallet, set and read by callers through plain getters
 * and setters.
 */
package com.quanovex.mafia.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.quanovex.mafia.api.model.AccountModel;
import com.quanovex.mafia.api.model.GameModel;
import com.quanovex.mafia.api.model.Wallet;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class MafiaApi {

    private Context mContext;
    private DefaultHttpClient mClient;
    private AccountModel mAccount;
    private GameModel mGame;
    private final RequestQueue mQueue;
    private Wallet wallet;
    
    public MafiaApi(Context pContext) {
        mContext = pContext;

        // Registers plain sockets on port 80 and the default SSL factory on port 443, with a
        // thread-safe connection manager since Volley's network threads share the client.
        BasicHttpParams ps = new BasicHttpParams();
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        final SSLSocketFactory sf;

        supportedSchemes.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));

        sf = SSLSocketFactory.getSocketFactory();

        supportedSchemes.register(new Scheme("https", sf, 443));

        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(ps, supportedSchemes);

        // Sets a JVM-wide system property, so HTTP keep-alive is turned off for the whole process,
        // not just this client.
        System.setProperty("http.keepAlive", "false");

        mClient = new DefaultHttpClient(ccm, ps);


        // One cookie store for the lifetime of this instance; ApiConfig keeps a single instance,
        // so the session cookie is shared by every request.
        CookieStore cookieStore = new BasicCookieStore();
        mClient.setCookieStore(cookieStore);

        HttpStack stack = new HttpClientStack(mClient);


        // Volley starts the queue's worker threads here, so requests can be added as soon as the
        // constructor returns.
        mQueue = Volley.newRequestQueue(mContext, stack);
    }

    /**
     * Adding hands the request to the queue, which lets GsonRequest record the queue for retries.
     */
    public <T> Request<T> add(Request<T> pRequest) {
        return mQueue.add(pRequest);
    }

    public void setAccount(AccountModel pAccount) {
        this.mAccount = pAccount;
    }

    public void setCurrentGame(GameModel pGame) {
        mGame = pGame;
    }
    public GameModel getCurrentGame() {
        return mGame;
    }

    public AccountModel getAccount() {
        return mAccount;
    }
    
    public void setWallet(Wallet wallet){
        this.wallet = wallet;
    }
    
    public Wallet getWallet() {
    	return wallet;
    }
}
