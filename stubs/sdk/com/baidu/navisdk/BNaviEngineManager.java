/*
 * Stand-in for the Baidu navigation SDK's BNaviEngineManager (com.baidu.navisdk): it holds the
 * listener of the engine's start-up.
 */
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {

		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
