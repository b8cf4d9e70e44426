package ru.pelraro.park.bughouse.auth.oauth.socials;

/**
 * Facebook: the server checks the Facebook access token sent as "code".
 */
public class FbOAuthProvider extends AbstractOAuthProvider {
    @Override
    public String getAuthenticateUrl() {
        return "/auth/signin/fb";
    }
}
