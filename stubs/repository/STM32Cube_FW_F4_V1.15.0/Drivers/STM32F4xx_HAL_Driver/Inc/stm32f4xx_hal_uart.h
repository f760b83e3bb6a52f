/* stm32f4xx_hal_uart.h: uart driver of the example firmware package V1.15.0 */
