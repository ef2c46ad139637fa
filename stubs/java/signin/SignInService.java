// Stand-in for the third-party sign-in services (Google Sign-In, Facebook Login, LINE Login,
// Twitter, and the TikTok app the TikTok stand-in answers for): they need their apps, accounts and
// servers, none of which can be had here. A sign-in answers with the provider's account signed in
// on this device, made on the first sign-in (a random open id); it stays signed in, and is the
// same account, until signOut.
package signin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInService {

    public static final class Account {
        public final String openId;
        public final String nickName;

        Account(String openId, String nickName) {
            this.openId = openId;
            this.nickName = nickName;
        }
    }

    private static final Map<String, Account> signedIn = new HashMap<>();

    public static synchronized Account signIn(String provider) {
        Account account = signedIn.get(provider);
        if (account == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            account = new Account(provider + "_" + id, provider + "_" + id.substring(0, 6));
            signedIn.put(provider, account);
        }
        return account;
    }

    public static synchronized void signOut(String provider) {
        signedIn.remove(provider);
    }
}
