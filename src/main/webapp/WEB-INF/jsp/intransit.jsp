<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">In transit</s:set><%@ include file="head.jsp" %>
<table id="grid"></table><div id="pager"></div>
<script>grid('allShipments.action', ['description', 'shipping', 'removal', 'reason', {name: 'technician', search: false},
	'actiondate', 'documents', 'total'], {postData: {reason_id: 1}});</script>
</body></html>
