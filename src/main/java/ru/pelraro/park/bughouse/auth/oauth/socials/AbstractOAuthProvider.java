package ru.pelraro.park.bughouse.auth.oauth.socials;

/**
 * A social sign-in provider: the server path that exchanges the provider's token for a session.
 */
public abstract class AbstractOAuthProvider {
    public abstract String getAuthenticateUrl();
}
