/* stm32f4xx.h: device header of the example firmware package V1.16.0 */
