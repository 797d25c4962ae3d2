<%@ taglib prefix="s" uri="/struts-tags" %><s:set var="title">Arrival</s:set><%@ include file="head.jsp" %>
<%@ include file="transit.jspf" %>
