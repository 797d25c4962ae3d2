<!DOCTYPE html>
<html><head><title><s:property value="#title"/></title>
<link rel="stylesheet" href="/webjars/jquery-ui-themes/1.11.4/smoothness/jquery-ui.min.css">
<link rel="stylesheet" href="/webjars/jqgrid/4.7.0/css/ui.jqgrid.css">
<link rel="stylesheet" href="/webjars/morrisjs/0.5.1/morris.css">
<script src="/webjars/jquery/1.11.1/jquery.min.js"></script>
<script src="/webjars/jqgrid/4.7.0/js/i18n/grid.locale-en.js"></script>
<script src="/webjars/jqgrid/4.7.0/js/minified/jquery.jqGrid.min.js"></script>
<script src="/webjars/raphaeljs/2.1.4/raphael-min.js"></script>
<script src="/webjars/morrisjs/0.5.1/morris.min.js"></script>
<script>
// a jqGrid in #grid over a JSON handler: first the hidden key id, then columns named as the SQL aliases
function grid(url, columns, options) {
	var model = [{name: 'id', key: true, hidden: true}].concat($.map(columns, function(c) { return typeof c == 'string' ? {name: c} : c; }));
	return $('#grid').jqGrid($.extend({url: url, datatype: 'json', colModel: model, rowNum: 20, pager: '#pager', viewrecords: true, height: 'auto'}, options))
		.jqGrid('filterToolbar', {searchOnEnter: false});
}
// an edit is refused when its answer carries a message
var edited = {closeAfterAdd: true, closeAfterEdit: true, afterSubmit: function(r) { var m = $.parseJSON(r.responseText).message; return [!m, m]; }};
</script></head>
<body><h1><s:property value="#title"/></h1>
