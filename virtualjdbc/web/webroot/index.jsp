<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Virtual JDBC</title></head>
<body>
<h1>Virtual JDBC</h1>
<p>This is the VJDBC service. Connect with the JDBC URL
<code>jdbc:vjdbc:servlet:<%= request.getRequestURL().toString().replaceAll("index\\.jsp$", "vjdbc") %>,&lt;connection id&gt;</code>.</p>
</body>
</html>
