// Stand-in for the Umeng social SDK, which no registry here serves: see README, stubs.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
