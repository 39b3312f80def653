/*
 * Stand-in for the Baidu map SDK's MKTransitRouteResult (com.baidu.mapapi.search): the result of
 * a transit route search. Empty: this stand-in runs no such search.
 */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
