/*
 * Stand-in for the Baidu map SDK's MKShareUrlResult (com.baidu.mapapi.search): the result of
 * a share-URL request. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
