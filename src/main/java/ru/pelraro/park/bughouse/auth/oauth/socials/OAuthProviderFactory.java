package ru.pelraro.park.bughouse.auth.oauth.socials;

/**
 * Gives the provider for each social sign-in. The enum travels in intents as a Serializable.
 */
public class OAuthProviderFactory {
    public enum OAuthProviderEnum {
        FB,
        VK_V2
    }

    public static AbstractOAuthProvider getSocial(OAuthProviderEnum providerEnum) {
        switch (providerEnum) {
            case FB:
                return new FbOAuthProvider();
            case VK_V2:
                return new VkOAuthProvider();
            default:
                throw new IllegalArgumentException("Unknown provider " + providerEnum);
        }
    }
}
