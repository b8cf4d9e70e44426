/*
 * Binds one Player to a fixed set of seat views supplied once in the constructor and reused for
 * every repaint. Each paint writes the name, rating text and color marker, and the status then
 * decides visibility. An empty seat hides every view except the color marker, whose visibility
 * comes from the color alone. A searching seat shows only the spinner. An active seat shows the
 * profile views and loads the avatar through Picasso.
 */
package ru.pelraro.park.bughouse.lobby.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.helper.BoardConstants;

public class PlayerItem {
    private View vColor;
    private ImageView ivAvatar;
    private TextView tvUsername;
    private TextView tvScore;
    private ImageView ivRang;
    private Context ctx;
    private ProgressBar pbAvatar;


    public PlayerItem(Context context, TextView usernameView, TextView scoreView, ImageView avatar,
                      ImageView rang, View color,ProgressBar progressBar) {
        this.ctx = context;
        tvUsername = usernameView;
        tvScore = scoreView;
        ivAvatar = avatar;
        ivRang = rang;
        vColor = color;
        pbAvatar=progressBar;
    }

    public void paint(final Player player) {
        tvUsername.setText(handleUserNameText(player.getName()));
        tvScore.setText(String.valueOf(player.getRating()));

        // The color marker is set before the status branch. The search branch hides it again even
        // when a color is known, while the empty and active branches keep the visibility set here.
        setUserColor(vColor, player.getColor());
        setUserRang(player.getRating());

        // A status outside the three constants changes no visibility, so the views keep whatever
        // the previous paint left.
        if (player.getStatus() == Player.EMPTY_STATUS) {
                setAllInvisible();
        } else if (player.getStatus() == Player.ACTIVE_STATUS)
        {
                setAllVisible(player);
        } else if (player.getStatus() == Player.SEARCH_STATUS)
        {
                setProgressBar();
        }
    }

    private void setAllInvisible()
    {
        ivRang.setVisibility(View.INVISIBLE);
        tvScore.setVisibility(View.INVISIBLE);
        tvUsername.setVisibility(View.INVISIBLE);
        ivAvatar.setVisibility(View.INVISIBLE);
        pbAvatar.setVisibility(View.INVISIBLE);
    }

    private void setProgressBar()
    {
        /*
        *  притаскиваем ProgressBar
        *  делаем невидимыми остальных
        * */
        pbAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setVisibility(View.INVISIBLE);
        tvUsername.setVisibility(View.INVISIBLE);
        tvScore.setVisibility(View.INVISIBLE);
        ivRang.setVisibility(View.INVISIBLE);
        vColor.setVisibility(View.INVISIBLE);
    }

    private void setAllVisible(final Player player)
    {
        pbAvatar.setVisibility(View.INVISIBLE);
        ivRang.setVisibility(View.VISIBLE);
        tvScore.setVisibility(View.VISIBLE);
        tvUsername.setVisibility(View.VISIBLE);
        ivAvatar.setVisibility(View.VISIBLE);

        // Resets to the default image before the asynchronous Picasso load starts.
        ivAvatar.setImageResource(R.drawable.person_default);
        setUserAvatar(player.getPhotoUri(), ivAvatar);
    }





    private String handleUserNameText(final String nameText) {
        return nameText;
    }

    private void setUserColor(View view, int color) {
        // Any value other than WHITE or BLACK also hides the view.
        if (color != BoardConstants.UNDEFINED) {
            if (color == BoardConstants.WHITE) {
                view.setBackgroundResource(R.drawable.lobby_white_color);
                view.setVisibility(View.VISIBLE);
            } else if (color == BoardConstants.BLACK) {
                view.setBackgroundResource(R.drawable.lobby_black_color);
                view.setVisibility(View.VISIBLE);
            } else
                view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setUserRang(final String userRang) {
    }

    private void setUserAvatar(@Nullable String photoUri, ImageView view) {
        // Picasso rejects an empty path but shows the placeholder for null, so an empty URI is
        // turned into null.
        if (photoUri != null && photoUri.length() == 0) {
            photoUri = null;
        }
        Picasso.with(ctx).load(photoUri).placeholder(R.drawable.person_default).
                error(R.drawable.person_default).into(view);
    }

}
