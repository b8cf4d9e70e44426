/*
 * Builds the sign-up form from R.layout.sign_up_fragment. The listener is captured in onAttach,
 * and the three fields are read at click time and passed in the order the interface declares. The
 * e-mail view is kept as a field because setEmailError is called later, from outside the fragment.
 */
package ru.pelraro.park.bughouse.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.R;

/**
 * The sign-up form: username, e-mail and password go to the host activity. The e-mail field shows
 * the error the server's reply asks for.
 */
public class SignUpFragment extends Fragment {
    public static final String FRAGMENT_TAG = "SignUpFragment";

    // Container Activity must implement this interface
    public interface OnSignUpListener {
        void signUp(String username, String email, String password);
    }

    private OnSignUpListener mOnSignUpListener;
    /**
     * Null until onCreateView runs.
     */
    private EditText mEmail;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException on attach when the host does not implement OnSignUpListener.
        mOnSignUpListener = (OnSignUpListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_fragment, container, false);

        final EditText username = view.findViewById(R.id.sign_up_username);
        final EditText password = view.findViewById(R.id.sign_up_password);
        mEmail = view.findViewById(R.id.sign_up_email);

        view.findViewById(R.id.button_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSignUpListener.signUp(username.getText().toString(),
                        mEmail.getText().toString(), password.getText().toString());
            }
        });

        return view;
    }

    /**
     * Works only after onCreateView has set mEmail; moving focus to the field makes the EditText
     * show its error popup there.
     */
    public void setEmailError(int stringResId) {
        mEmail.setError(getString(stringResId));
        mEmail.requestFocus();
    }
}
