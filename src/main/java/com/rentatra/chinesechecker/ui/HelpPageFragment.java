/*
 * Shows one page of a help sequence, with an image, title, description and an optional "go"
 * button. The drawable id is passed in through the arguments set by newInstance. onCreateView
 * reads it back and uses it both as the image and as the key for the title, description and
 * button. When the button is shown, it leaves help and starts the checker game screen.
 */
package com.rentatra.chinesechecker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.util.ScreenUtils;

public class HelpPageFragment extends Fragment {
    /**
     * Drawable id of this page's image. It also decides the title, text and button. It is set from
     * the arguments in onCreateView, not in the constructor.
     */
    private int mPageImageId;
    /**
     * The id goes in the fragment's arguments, so a fragment recreated by the system shows
     * the same page.
     */
    public static HelpPageFragment newInstance(int imageId) {
        HelpPageFragment f = new HelpPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageImageId", imageId);
        f.setArguments(args);
        return f;
    }

    public int getPageImageId() {
        return mPageImageId;
    }

    public void setPageImageId(int mPageImageId) {
        this.mPageImageId = mPageImageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Assumes the fragment was made through newInstance. Without those arguments,
        // getArguments() returns null and this line throws.
        setPageImageId(getArguments().getInt("pageImageId"));
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.help_item, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The image height is 1.1 times the screen width, truncated to int. For example, a 1080 px
        // wide screen gives a height of 1188 px.
        layoutParams.height = (int) (ScreenUtils.getScreenMetrics(getActivity()).widthPixels * 1.1);
        imageView.setLayoutParams(layoutParams);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView desc = (TextView) rootView.findViewById(R.id.desc);
        Button go = (Button) rootView.findViewById(R.id.go);
        imageView.setImageResource(mPageImageId);
        // Only the help_4 page gets the tip title and a visible "go" button. Every other id gets
        // the method title with the button gone.
        if(mPageImageId != R.drawable.help_4) {
            title.setText(getResources().getString(R.string.help_title_method));
            go.setVisibility(View.GONE);
        } else {
            title.setText(getResources().getString(R.string.help_title_tip));
            go.setText(R.string.help_go);
            go.setVisibility(View.VISIBLE);
        }
        // An id outside help_1 to help_4 leaves the description at whatever the layout defines.
        switch(mPageImageId) {
            case R.drawable.help_1:
                desc.setText(R.string.help_guide_1);
                break;
            case R.drawable.help_2:
                desc.setText(R.string.help_guide_2);
                break;
            case R.drawable.help_3:
                desc.setText(R.string.help_guide_3);
                break;
            case R.drawable.help_4:
                desc.setText(R.string.help_guide_4);
                break;
            default:
                break;
        }
        // The host activity is finished after starting the game, so pressing back from the game
        // does not return to the help pages.
        go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ChineseCheckerActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        return rootView;
    }
}
