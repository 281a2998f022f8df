/*
 * Stand-in for the Baidu LBS auth listener (com.baidu.lbsapi.auth): the answer of the API key
 * check, status 0 when the key is accepted.
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	void onAuthResult(int status, String msg);
}
