/*
 * Receives a home menu message; HomeView passes the tapped item's 1-based index.
 */
package com.selnotor.Helper;

public interface IHomeHandler
{
	void  HandlerMsg(int msg);
}
