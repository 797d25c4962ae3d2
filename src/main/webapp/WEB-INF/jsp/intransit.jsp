<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">In transit</s:set><%@ include file="head.jsp" %>
<%@ include file="transit.jspf" %>
