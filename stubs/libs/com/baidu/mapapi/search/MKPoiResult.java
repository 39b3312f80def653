/*
 * Stand-in for the Baidu map SDK's MKPoiResult (com.baidu.mapapi.search): the result of
 * a point-of-interest search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKPoiResult {
}
