// Stand-in for Google Sign-In (play-services-auth), which needs Google Play services: the signed-in account is the
// one the sign-in screen answered (the account name extra, as Android's account chooser returns it), kept in the
// app's preferences until sign-out; none before that.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The app, as the last client was made for it: the sign-in screen's answer is kept there. */
    private static Context app;

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        app = context.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return getClient((Context) activity, options);
    }

    /** The sign-in screen's answer: the chosen account becomes the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        store(app).edit().putString("account", email).apply();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
