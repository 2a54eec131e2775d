// Example script included by examples/tags.jsp
