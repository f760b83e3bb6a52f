; startup_stm32f407xx.s: iar startup file of the example firmware package V1.15.0
