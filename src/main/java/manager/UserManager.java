/*
 * Keeps the user's token and VIP, guest and login flags in SpStore behind one shared instance; Api
 * reads the token from here for its header. update overwrites all four values from a server
 * answer. login runs on Api's background thread: it tries user/info with the stored token first,
 * falls back to user/login with a device UUID when the token is missing or the call fails, then
 * calls update and the callback on the main thread.
 */
package manager;

import android.text.TextUtils;

import com.ralvemex.loveplaylet.utils.SpStore;

import java.util.Collections;
import java.util.UUID;

import kotlin.Unit;
import presenter.Api;

/** The signed-in user: token and flags as the server last answered them, kept in SpStore. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    /** The server's user answer. */
    public static class Info {
        String token;
        boolean vip, guest, login;
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return SpStore.store().getBoolean("USER_VIP", false);
    }

    /** True until the server has answered for this device. */
    public boolean isGuest() {
        return SpStore.store().getBoolean("USER_GUEST", true);
    }

    public boolean isLogin() {
        return SpStore.store().getBoolean("USER_LOGIN", false);
    }

    public String getToken() {
        return SpStore.store().getString("USER_TOKEN", null);
    }

    /** Stores the server's user answer; null (no answer) changes nothing. */
    public void update(Info info) {
        if (info == null) return;
        SpStore sp = SpStore.store();
        sp.putString("USER_TOKEN", info.token);
        sp.putBoolean("USER_VIP", info.vip);
        sp.putBoolean("USER_GUEST", info.guest);
        sp.putBoolean("USER_LOGIN", info.login);
    }

    /**
     * Refreshes the stored user from the server, logging this device in (a registered, non-VIP user) when no
     * token is stored or the server no longer knows it; then runs [done] on the main thread, even offline.
     */
    public void login(Runnable done) {
        Api.async(() -> {
            Info info = null;
            if (!TextUtils.isEmpty(getToken())) {
                try {
                    info = Api.call("user/info", Collections.emptyMap(), Info.class);
                } catch (Exception e) {
                    // unknown token: log in again below
                }
            }
            // Example: a rejected stored token makes Api.call throw, info stays null and
            // user/login runs. If that call throws too, Api.async logs the error and passes null
            // to the second lambda.
            return info != null ? info : Api.call("user/login", Collections.singletonMap("deviceId", deviceId()), Info.class);
        }, info -> {
            update(info);
            // Runs whether or not anything was stored, so the callback cannot tell a failed login
            // from a successful one.
            if (done != null) done.run();
            return Unit.INSTANCE;
        });
    }

    private String deviceId() {
        String id = SpStore.store().getString("DEVICE_ID", null);
        if (id == null) {
            // The id is created once and kept, so every later login sends the same device id.
            id = UUID.randomUUID().toString();
            SpStore.store().putString("DEVICE_ID", id);
        }
        return id;
    }
}
