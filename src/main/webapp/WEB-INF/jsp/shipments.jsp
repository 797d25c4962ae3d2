<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Shipments</s:set><%@ include file="head.jsp" %>
<table id="grid"></table><div id="pager"></div>
<script>grid('allShipments.action', ['description', 'shipping', 'removal', 'reason', {name: 'technician', search: false},
	'actiondate', 'documents', 'total', {name: 'stechnician', search: false}, 'sactiondate']);</script>
</body></html>
