<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title"><s:if test="type_id == 2">Shipping</s:if><s:else>Removal</s:else> reasons</s:set><%@ include file="head.jsp" %>
<table id="grid"></table><div id="pager"></div>
<script>
var yesNo = {edittype: 'select', editoptions: {value: 'Yes:Yes;No:No'}, editable: true};
var options = $.extend({editData: {type_id: <s:property value="type_id"/>}}, edited);
grid('allReasons.action', [{name: 'name', editable: true}, {name: 'description', editable: true}, 'technician', 'actiondate',
	$.extend({name: 'intransit'}, yesNo), $.extend({name: 'sendmail'}, yesNo)],
	{postData: {type_id: <s:property value="type_id"/>}, editurl: 'editReason.action'}).jqGrid('navGrid', '#pager', {search: false}, options, options);
</script>
</body></html>
