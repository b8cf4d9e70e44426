/*
 * Signs in through an external OAuth provider. The constructor resolves the provider from the enum
 * via OAuthProviderFactory. prepareRequest then sends the authorization code as a GET parameter to
 * that provider's authentication URL. Reply parsing comes from SignInProcessor.
 */
package ru.pelraro.park.bughouse.network.processors;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.park.bughouse.auth.oauth.socials.AbstractOAuthProvider;
import ru.pelraro.park.bughouse.auth.oauth.socials.OAuthProviderFactory;
import ru.pelraro.park.bughouse.network.service.Request;

public class SocialSignInProcessor extends SignInProcessor {
    private final String               mCode;
    private final AbstractOAuthProvider mOAuthProvider;

    public SocialSignInProcessor(Context context,
                                 OnProcessorResultListener onProcessorResultListener,
                                 String code,
                                 OAuthProviderFactory.OAuthProviderEnum oAuthProviderEnum) {
        super(context, onProcessorResultListener);
        this.mCode = code;
        // The provider is resolved once at construction, so each instance is bound to a single
        // provider.
        this.mOAuthProvider = OAuthProviderFactory.getSocial(oAuthProviderEnum);
    }

    @Override
    protected Request prepareRequest() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("code", mCode);
        // The path is not fixed here; it is supplied by the provider.
        return new Request(mContext, mOAuthProvider.getAuthenticateUrl(),
                Request.RequestMethod.GET, requestParams);
    }
}
