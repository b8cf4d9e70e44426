/*
 * Turns taps on clickable spans in a TextView into clicks, highlighting the touched span on press
 * and firing it on release. getInstance hands out one shared instance to install as a view's
 * movement method. onTouchEvent maps each press or release to a character offset and looks up
 * spans there; on press it also passes the view to onClick, which logs an analytics event for one
 * specific link view.
 */
package ru.pelraro.park.bughouse.other_fragments.about_fragment.helper;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ru.pelraro.park.bughouse.R;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    /**
     * Created on the first getInstance call and then reused by every TextView that installs it.
     */
    private static CustomLinkMovementMethod customLinkMovementMethod;

    public static MovementMethod getInstance() {
        if (customLinkMovementMethod == null)
            customLinkMovementMethod = new CustomLinkMovementMethod();

        return customLinkMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            // The touch point is shifted into layout coordinates; for example x=50 with left
            // padding 16 and scrollX 0 gives 34.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int lineNumber = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(lineNumber, x);

            // A zero-width range returns every span covering that offset; only the first one is
            // used.
            ClickableSpan[] outcomes = buffer.getSpans(off, off,ClickableSpan.class);

            if (outcomes.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    outcomes[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(outcomes[0]),buffer.getSpanEnd(outcomes[0]));
                    onClick(widget);
                }
                // Returning here skips the superclass, so the same tap is not handled twice.
                return true;
            }
            else {
                // A touch outside any span clears a selection left by an earlier press, and the
                // superclass then handles the event.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Runs on press, not release, so the event is logged even if the finger slides off the link
     * before lifting.
     */
    private void onClick(TextView widget){
        // The event names the team chess website; the group links share this method but not it.
        if (widget.getId() == R.id.teamChessLink)
            FlurryAgent.logEvent("Press_Teamchess_Website_Link");
    }
}
