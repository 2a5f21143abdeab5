Empleado.prototype.saludar=function(){};
