window.onload = function () { document.getElementById("stage").innerHTML = "<iframe src=\"page2.html\"></iframe>"; };
