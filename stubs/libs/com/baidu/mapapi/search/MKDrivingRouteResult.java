/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (com.baidu.mapapi.search): the result of
 * a driving route search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
