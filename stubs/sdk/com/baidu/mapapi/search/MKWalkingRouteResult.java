// Stand-in for the Baidu search SDK's MKWalkingRouteResult, written for this app.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final MKPlanNode end;
	private final MKRoute route;

	MKWalkingRouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		this.end = end;
		this.route = new MKRoute(start.pt, end.pt);
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKPlanNode getEnd() {
		return end;
	}

	public MKRoute getRoute() {
		return route;
	}
}
