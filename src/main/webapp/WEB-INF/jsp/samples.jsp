<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Samples</s:set><%@ include file="head.jsp" %>
<ul>
<li><a href="subjects.action">Cell lines</a></li>
<li><a href="batches.action">Batches</a></li>
<li><a href="shipments.action">Shipments</a></li>
<li><a href="intransit.action">In transit</a></li>
<li><a href="arrival.action">Arrival</a></li>
<li><a href="shipping.action?type_id=1">Removal reasons</a></li>
<li><a href="shipping.action?type_id=2">Shipping reasons</a></li>
<li><a href="statistics.action">Statistics</a></li>
<li><a href="reports.action">Reports</a></li>
<li><a href="activity.action">Activity</a></li>
</ul>
</body></html>
