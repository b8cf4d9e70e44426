/*
 * Builds the sign-in form from R.layout.sign_in_fragment and wires its two clickable views. The
 * sign-in button passes both fields' strings to the host through the OnSignInListener captured in
 * onAttach. The sign-up link calls straight into the host as an AuthRegActivity, so the fragment
 * only works inside that activity.
 */
package ru.pelraro.park.bughouse.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.AuthRegActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.auth.oauth.socials.OAuthProviderFactory;

/**
 * The sign-in form: username and password go to the host activity, and the link below opens the
 * sign-up form. Empty fields are sent as they are; the server answers them.
 */
public class SignInFragment extends Fragment {
    /**
     * The name this fragment is found by, as the sign-in test does through findFragmentByTag.
     */
    public static final String FRAGMENT_TAG = "SignInFragment";

    // Container Activity must implement this interface
    public interface OnSignInListener {
        void signIn(String username, String password);

        void signInViaOAuthProvider(String uuid, OAuthProviderFactory.OAuthProviderEnum providerEnum);
    }

    private OnSignInListener mOnSignInListener;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnSignInListener; otherwise this cast throws ClassCastException
        // while the fragment attaches.
        mOnSignInListener = (OnSignInListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_fragment, container, false);

        // Final so the click listener can capture them; their text is read when the button is
        // clicked, not when the view is built.
        final EditText username = view.findViewById(R.id.sign_in_username);
        final EditText password = view.findViewById(R.id.sign_in_password);

        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSignInListener.signIn(username.getText().toString(),
                        password.getText().toString());
            }
        });

        view.findViewById(R.id.sign_up_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthRegActivity) getActivity()).startSignUpFragment();
            }
        });

        return view;
    }
}
