var contador=0;
function sumar(a,b){return a+b;}
Pagina.mostrar=function(id){if(id){$(id).show();}else{contador++;}};
var ocultar=function(id){$(id).hide();};
contador=sumar(contador,1);
