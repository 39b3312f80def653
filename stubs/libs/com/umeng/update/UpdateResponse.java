/*
 * Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update): the newer version an
 * update check found: where to download it and what changed.
 */
package com.umeng.update;

public class UpdateResponse {

	/** Download address of the new version. */
	public String path;
	/** What changed in the new version. */
	public String updateLog;
}
