<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Batches</s:set><%@ include file="head.jsp" %>
<p>Lineage of batch <input id="lineage"> <button onclick="$('#grid').trigger('reloadGrid')">Show</button></p>
<table id="grid"></table><div id="pager"></div>
<script>
var postData = {batch: function() { return $('#lineage').val(); }};
<s:if test="open_id != 0">postData.open_id = <s:property value="open_id"/>;</s:if>
grid('allBatches.action', [{name: 'cellline', editable: true}, {name: 'catalognumber', editable: true},
	{name: 'batch', index: 'batchname', editable: true}, 'parent', {name: 'qcrequired', stype: 'select', searchoptions: {value: ':;1:Yes;0:No'}},
	{name: 'type_id', search: false}, {name: 'technician', search: false}, 'actiondate', 'documents', 'total', 'remaining', 'shipped'],
	{postData: postData, editurl: 'editBatch.action'}).jqGrid('navGrid', '#pager', {add: false, del: false, search: false}, edited);
</script>
</body></html>
