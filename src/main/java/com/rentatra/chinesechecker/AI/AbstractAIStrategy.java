/*
 * Contract for AI strategies: pick a best move and set a level.
 */
package com.rentatra.chinesechecker.AI;

import com.rentatra.chinesechecker.data.MoveStack;

abstract public class AbstractAIStrategy {
	abstract MoveStack.Move getBestMove();
	abstract int setAILevel(int level);
}
