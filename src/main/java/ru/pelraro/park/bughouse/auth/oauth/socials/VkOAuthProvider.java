package ru.pelraro.park.bughouse.auth.oauth.socials;

/**
 * VK: the server checks the VK access token sent as "code".
 */
public class VkOAuthProvider extends AbstractOAuthProvider {
    @Override
    public String getAuthenticateUrl() {
        return "/auth/signin/vk";
    }
}
