; startup_stm32f407xx.s: gcc startup file of the example firmware package V1.15.0
