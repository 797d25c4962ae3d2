<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Statistics</s:set><%@ include file="head.jsp" %>
<form id="range">From <s:textfield theme="simple" name="startdate"/> to <s:textfield theme="simple" name="enddate"/>
<s:select theme="simple" name="reasonType" list="#{'all':'Samples added', 'inHouse':'Removed in house', 'shipping':'Shipped'}"/>
<button type="button" onclick="draw()">Draw</button></form>
<div id="graph"></div>
<script>
function draw() {
	$.getJSON('vialStatistics.action', $('#range').serialize(), function(g) {
		var data = $.map(g.graph, function(r) { var p = {}; $.each(r.row, function(i, s) { p[s.name] = s.value; }); return p; });
		$('#graph').empty();
		if (data.length) Morris.Line({element: 'graph', data: data, xkey: 'x', ykeys: g.ykeys, labels: g.labels, lineColors: g.lineColors});
	});
}
draw();
</script>
</body></html>
