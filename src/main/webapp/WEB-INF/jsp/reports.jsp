<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Reports</s:set><%@ include file="head.jsp" %>
<s:form theme="simple" action="reports" method="get">
Location <s:select theme="simple" name="location" list="reportlocations" listKey="id" listValue="value"/>
User <s:select theme="simple" name="reportuser" list="reportusers" listKey="id" listValue="value"/>
From <s:textfield theme="simple" name="startdate"/> to <s:textfield theme="simple" name="enddate"/> <s:submit theme="simple"/>
</s:form>
<table id="grid"></table><div id="pager"></div>
<script>grid('allCellLines.action', ['cellline', 'remaining']);</script>
</body></html>
