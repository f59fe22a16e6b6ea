/*
 * Shows a ranked list of accounts in a RecyclerView. Each row is inflated from top_player_item and
 * filled with the rank, username and score taken from the list given to the constructor, and the
 * first three ranks get an emoji before the number.
 */
package com.rentatra.chinesechecker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatra.chinesechecker.R;
import com.rentatra.chinesechecker.model.MyAccount;

import java.util.List;

public class TopPlayerAdapter extends RecyclerView.Adapter<TopPlayerAdapter.ViewHolder>
{
  /**
   * Keeps the caller's list rather than a copy, and getItemCount and binding read it directly.
   */
  private List<MyAccount> mDataSet;

  public static class ViewHolder extends RecyclerView.ViewHolder
  {
	public TextView user_seq_tv, user_name_tv, user_score_tv;

	public ViewHolder(View v)
	{
	  super(v);
	  user_seq_tv = (TextView) v.findViewById(R.id.user_seq);
	  user_name_tv = (TextView) v.findViewById(R.id.user_name);
	  user_score_tv = (TextView) v.findViewById(R.id.user_score);

	}
  }

  public TopPlayerAdapter(List<MyAccount> myDataSet)
  {
	mDataSet = myDataSet;
  }

  @Override
  public TopPlayerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
														int viewType)
  {
	View v = LayoutInflater.from(parent.getContext())
		.inflate(R.layout.top_player_item, parent, false);
	ViewHolder vh = new ViewHolder(v);
	return vh;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position)
  {
	String emoji = "";
	// Position is zero-based, so the shown rank is position + 1, and ranks from four on get no
	// emoji.
	if (position == 0)
	{ //第一名
	  emoji = getEmojiString(0x1f451);
	} else if (position == 1)
	{
	  emoji = getEmojiString(0x1F3C6);
	} else if (position == 2)
	{
	  emoji = getEmojiString(0x1F389);
	}

	holder.user_seq_tv.setText(emoji + (position + 1) + "     ");
	holder.user_name_tv.setText(mDataSet.get(position).getUsername());
	holder.user_score_tv.setText("" + mDataSet.get(position).getScore());
  }

  private String getEmojiString(int emojiCode)
  {
	// Character.toChars turns a code point into UTF-16 chars, and these code points lie above
	// 0xFFFF, so each becomes a two-char surrogate pair.
	return new String(Character.toChars(emojiCode));
  }

  @Override
  public int getItemCount()
  {
	return mDataSet.size();
  }
}
