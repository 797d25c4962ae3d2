<%@ taglib prefix="s" uri="/struts-tags" %>
<html><body><h1>Samples</h1></body></html>
