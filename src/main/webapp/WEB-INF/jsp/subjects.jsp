<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Cell lines</s:set><%@ include file="head.jsp" %>
<table id="grid"></table><div id="pager"></div>
<script>grid('allSubjects.action', ['cellline', 'batches', 'total', 'remaining', 'shipped']);</script>
</body></html>
