/*
 * Keeps an ordered list of moves, each a source and a destination value, which can be appended,
 * read by index without removal, counted and cleared.
 */
package com.rentatra.chinesechecker.data;

import com.rentatra.chinesechecker.util.MyLog;

import java.util.Vector;

public class MoveStack
{

  private static final String TAG = "MoveStack";

  public static class Move
  {
	// 源，目的
	public int sor;
	public int des;
  }

  private Vector<Move> mStack = null;

  // constructor

  public MoveStack()
  {
	mStack = new Vector<Move>();
  }

  public int getStackSize()
  {
	return mStack.size();
  }

  // 加入一个元素

  public boolean push(int sor, int des)
  {
	// Returns true when the move was appended, and false only if adding it threw.
	boolean bError = true;
	try
	{
	  Move temp = new Move();
	  temp.sor = sor;
	  temp.des = des;

	  mStack.addElement(temp);
	  bError = true;

	} catch (Exception e)
	{
	  MyLog.e(TAG, "Space Error" + e);
	  bError = false;
	}
	return bError;
  }

  // 取得pos处的一个元素，但不删除

  public Move get(int pos)
  {
	Move temp;

	// An index at or past the size gives null instead of throwing.
	if (pos < mStack.size())
	{
	  temp = mStack.elementAt(pos);
	} else
	{
	  temp = null;
	}
	return temp;
  }

  // 清除所有元素

  public void clearAll()
  {
	mStack.removeAllElements();
  }
}
