/*
 * Shows the help screen: renders an HTML string resource into a text view and gives three link
 * text views CustomLinkMovementMethod so taps on their links are handled. Each time the fragment
 * starts, it logs a Flurry event.
 */
package ru.pelraro.park.bughouse.other_fragments.about_fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.other_fragments.about_fragment.helper.CustomLinkMovementMethod;

public class HelpFragment extends Fragment {
	TextView teamChessLink;
	TextView fbLink;
	TextView vkLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, layout parameters on the root of help_fragment are not applied from
		// the container.
		View view = inflater.inflate(R.layout.help_fragment, null);

		TextView textView = view.findViewById(R.id.about_text_view);
		// Html.fromHtml turns the markup in about_text into styled spans.
		textView.setText(Html.fromHtml(getString(R.string.about_text)));

		teamChessLink = view.findViewById(R.id.teamChessLink);
		teamChessLink.setMovementMethod(CustomLinkMovementMethod.getInstance());

		fbLink = view.findViewById(R.id.fbGroupLink);
		fbLink.setMovementMethod(CustomLinkMovementMethod.getInstance());

		vkLink = view.findViewById(R.id.vkGroupLink);
		vkLink.setMovementMethod(CustomLinkMovementMethod.getInstance());

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The true argument makes this a timed event; no call in this fragment ends it.
		FlurryAgent.logEvent("Help_Read", true);
	}
}
