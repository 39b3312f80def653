/*
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult (com.baidu.mapapi.search): the result of
 * a walking route search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
