<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Activity</s:set><%@ include file="head.jsp" %>
<s:form theme="simple" action="activity" method="get">
User <s:select theme="simple" name="reportuser" list="reportusers" listKey="id" listValue="value"/>
From <s:textfield theme="simple" name="startdate"/> to <s:textfield theme="simple" name="enddate"/> <s:submit theme="simple"/>
</s:form>
</body></html>
