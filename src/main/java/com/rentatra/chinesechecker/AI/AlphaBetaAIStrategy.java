/*
 * Alpha-beta strategy; both methods return fixed values and read no state.
 */
package com.rentatra.chinesechecker.AI;

import com.rentatra.chinesechecker.data.MoveStack;

public class AlphaBetaAIStrategy extends AbstractAIStrategy {
	@Override
	int setAILevel(int level) {
		return 0;
	}
	
	@Override
	MoveStack.Move getBestMove() {
		return null;
	}
}
